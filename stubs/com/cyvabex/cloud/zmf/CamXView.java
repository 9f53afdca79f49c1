package com.cyvabex.cloud.zmf;

import android.content.Context;

/**
 * Stand-in for the media engine's CameraX capture. CameraX is a layer over Camera2, so here the
 * capture runs through Cam2View directly.
 */
class CamXView extends Cam2View {
    CamXView(Context app) {
        super(app);
    }
}
