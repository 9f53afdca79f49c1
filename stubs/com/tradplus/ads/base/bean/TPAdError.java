/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  Why an ad did not load.
 */
package com.tradplus.ads.base.bean;

public class TPAdError {
    public static final int NETWORK_NO_FILL = 7;

    private final int errorCode;
    private final String errorMsg;

    public TPAdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    static TPAdError noFill() {
        return new TPAdError(NETWORK_NO_FILL, "no fill");
    }

    @Override
    public String toString() {
        return "TPAdError{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
