package com.cyvabex.cloud.zmf;

import android.hardware.Camera;

/**
 * Stand-in for the media engine's camera info: the platform's Camera.CameraInfo of one camera, with
 * an override flag. While override is set, facing holds the facing forced by VideoCapture.face
 * instead of the one the camera reports.
 */
public class CaptureInfo extends Camera.CameraInfo {
    /** True while facing is forced rather than read from the camera. */
    public boolean override;
}
