/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  Tells an ad listener, on the main thread, that nothing was served.
 */
package com.tradplus.ads.base.bean;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class NoFill {
    private NoFill() {
    }

    public static void post(Consumer<TPAdError> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.accept(TPAdError.noFill()));
    }
}
