package com.cyvabex.cloud.lemon;

import java.util.HashMap;

/**
 * Stand-in for the communications SDK's profile store: the provision of the opened account is
 * saved under its name on the local client of {@link MtcCloud} and loaded by Mtc_CliOpen.
 */
public final class MtcProf {
    private MtcProf() {
    }

    public static int Mtc_ProfSaveProvision() {
        MtcCloud.Client client = MtcCloud.local();
        client.saved.put(client.user, new HashMap<>(client.prov));
        return MtcConstants.ZOK;
    }

    public static int Mtc_ProfResetProvision() {
        MtcCloud.local().prov.clear();
        return MtcConstants.ZOK;
    }

    /** The account name last given to Mtc_CliOpen. */
    public static String Mtc_ProfGetCurUser() {
        return MtcCloud.local().user;
    }
}
