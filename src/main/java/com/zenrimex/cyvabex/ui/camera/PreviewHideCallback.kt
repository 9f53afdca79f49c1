/*
 * Hides the camera layout's preview when the video view calls hidePreview.
 */
package com.zenrimex.cyvabex.ui.camera

import android.view.View
import app.params.VideoCallBack

class PreviewHideCallback(private val layout: JTCameraLayout) : VideoCallBack {

    override fun hidePreview() {
        layout.previewView?.visibility = View.INVISIBLE
    }
}
