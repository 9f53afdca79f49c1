package com.cyvabex.cloud.zmf;

import android.content.Context;

/**
 * Stand-in for the media engine's native camera driver (a native library that can't be had here).
 * camdrvInit reports that the library could not be loaded, so VideoCapture.create keeps to CamView;
 * an instance made anyway captures through the Android camera as CamView does.
 */
class CamDrv extends CamView {
    CamDrv(Context app) {
        super(app, false);
    }

    /** -1: there is no native camera driver to load. */
    static int camdrvInit(String libraryDir, int sdkInt) {
        return -1;
    }
}
