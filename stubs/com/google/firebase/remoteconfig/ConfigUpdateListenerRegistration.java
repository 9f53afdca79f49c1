/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), a config service that is
 * not rebuilt here.  Takes a config update listener off.
 */
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
    void remove();
}
