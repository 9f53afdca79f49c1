/*
 * Reports whether a front or back camera can capture, asking ZmfVideo for the capture source once
 * per facing and caching the answer in static boxed Booleans, where null means not yet checked.
 * Any facing other than front is treated as back, and an unavailable camera is logged only on the
 * first check.
 */
package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.text.TextUtils;

import com.cyvabex.cloud.zmf.ZmfVideo;

import app.util2.LogUtil;

public abstract class CameraAvailability {
    public static Boolean frontAvailable;
    public static Boolean backAvailable;

    public static boolean isFacingAvailable(int facing) {
        boolean available;

        if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
            if (frontAvailable == null) {
                frontAvailable = !TextUtils.isEmpty(ZmfVideo.CaptureFront());

                if (!frontAvailable) {
                    LogUtil.error("JTCamera", "facing front is not available");
                }
            }

            available = frontAvailable;
        } else {
            if (backAvailable == null) {
                backAvailable = !TextUtils.isEmpty(ZmfVideo.CaptureBack());

                if (!backAvailable) {
                    LogUtil.error("JTCamera", "facing back is not available");
                }
            }

            available = backAvailable;
        }

        return available;
    }
}
