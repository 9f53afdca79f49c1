/*
 * Stand-in for the com.jason.webrtc audio library (unpublished; no registry serves it).  Keeps the application context for the library.
 */
package com.jason.webrtc.audio;

import android.app.Application;
import android.content.Context;

public final class AppInitializer {
    private static AppContextProvider provider;

    private AppInitializer() {
    }

    public static void init(Application application, AppContextProvider contextProvider) {
        provider = contextProvider;
    }

    public static Context getContext() {
        return provider == null ? null : provider.getContext();
    }
}
