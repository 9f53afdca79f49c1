package com.cyvabex.cloud.lemon;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the communications SDK's log archive upload: the in-process cloud keeps each
 * committed case (its JSON) in memory.
 */
public final class MtcAcv {
    static final List<String> CASES = new ArrayList<>();

    private MtcAcv() {
    }

    public static int Mtc_AcvCommitJ(long cookie, String caseJson, boolean manual) {
        synchronized (CASES) {
            CASES.add(caseJson);
        }
        return MtcConstants.ZOK;
    }
}
