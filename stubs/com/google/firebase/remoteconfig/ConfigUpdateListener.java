/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), a config service that is
 * not rebuilt here.  Told of config updates.
 */
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListener {
    void onUpdate(ConfigUpdate configUpdate);

    void onError(FirebaseRemoteConfigException error);
}
