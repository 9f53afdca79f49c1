/*
 * Stand-in for the AWS Android SDK (com.amazonaws), whose API-gateway client the registry does not
 * serve.  The clock offset, in seconds, that signing adds to the device time.
 */
package com.amazonaws;

public class SDKGlobalConfiguration {
    private static volatile int globalTimeOffset;

    public static void setGlobalTimeOffset(int timeOffset) {
        globalTimeOffset = timeOffset;
    }

    public static int getGlobalTimeOffset() {
        return globalTimeOffset;
    }
}
