/*
 * Stand-in for the com.jason.webrtc audio library (unpublished; no registry serves it).  Gives the library the application context.
 */
package com.jason.webrtc.audio;

import android.app.Application;
import android.content.Context;

public class AppContextProvider {
    private final Application application;

    public AppContextProvider(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }
}
