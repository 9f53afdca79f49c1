/*
 * Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), a config service that is
 * not rebuilt here.  The keys that a config update changed.
 */
package com.google.firebase.remoteconfig;

import java.util.Set;

public abstract class ConfigUpdate {
    public abstract Set<String> getUpdatedKeys();
}
