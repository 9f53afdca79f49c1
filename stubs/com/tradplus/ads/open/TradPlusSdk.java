/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  Initialisation succeeds at once; no ad network is behind it, so
 * every ad load then fails with "no fill".
 */
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TradPlusSdk {
    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    private static TradPlusInitListener initListener;
    private static boolean initialized;

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    public static void initSdk(Context context, String appId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (initListener != null) {
                initListener.onInitSuccess();
            }
        });
    }

    public static boolean getIsInit() {
        return initialized;
    }
}
