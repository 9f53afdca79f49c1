/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), a config service that is
 * not rebuilt here.  The fetch interval default.
 */
package com.google.firebase.remoteconfig.internal;

import java.util.concurrent.TimeUnit;

public class ConfigFetchHandler {
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL_IN_SECONDS = TimeUnit.HOURS.toSeconds(12);
}
