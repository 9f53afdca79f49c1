/*
 * Short-lived activity that asks the user for screen-capture consent and passes the outcome to
 * ZmfVideo. onCreate calls createMediaProjection, which starts the system consent intent, and
 * onActivityResult then takes one of three paths. A refusal passes a null projection to
 * ZmfVideo.createScreenCapture and records an event. When both the target SDK and the device are
 * 29 or higher, the result code and intent are forwarded to CaptureScreenService as a foreground
 * service. Otherwise a MediaProjection is obtained here and handed over directly. The activity
 * finishes itself after each of these paths, and also when no projection manager is available.
 */
package com.cyvabex.cloud.zmf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

@SuppressLint("NewApi")
public class ZmfActivity extends Activity {
    /**
     * Used to match the consent result in onActivityResult.
     */
    private static final int REQUEST_CODE = 100;

    private MediaProjectionManager mProjectionManager;
    private MediaProjection sMediaProjection;

    public void createMediaProjection() {
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mProjectionManager != null)
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
        else {
            Zmf.zmfLog(3, "failed to get mediaProjectionManager");
            // With no projection manager, ZmfVideo still gets a call, with a null projection, and
            // the activity closes without prompting.
            ZmfVideo.createScreenCapture(null, null);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A foreign request code returns without calling finish, so the activity stays open.
        if (requestCode != REQUEST_CODE) {
            Zmf.zmfLog(3, "zmfactivity onActivityResult error, requestCode:" + requestCode + " not equal to " + REQUEST_CODE);
            return;
        }

        if (resultCode != RESULT_OK) {
            ZmfVideo.logError("failed to request mediaprojection for ScreenCapture");
            ZmfVideo.createScreenCapture(null, null);
            int ints[] = {-1, 205};
            Zmf.TESSAR_RECORD("ce_event0", ints, 1, false);
        } else if (getApplicationInfo().targetSdkVersion >= 29
                && android.os.Build.VERSION.SDK_INT >= 29) {
            // On API 29+ the projection result is handed to a foreground service
            Intent requestCaptureIntent = new Intent(ZmfActivity.this, CaptureScreenService.class);
            // The service receives the result under the extra keys "code" and "data".
            requestCaptureIntent.putExtra("code", resultCode);
            requestCaptureIntent.putExtra("data", data);
            Zmf.zmfLog(1, "zmfactivity startForegroundService");
            startForegroundService(requestCaptureIntent);
        } else {
            // mProjectionManager is non-null here, because a result only arrives after
            // createMediaProjection launched the consent intent through it.
            sMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            Zmf.zmfLog(3, "zmfactivity start screen capture");
            ZmfVideo.createScreenCapture(sMediaProjection, null);
        }
        // Reached on the refusal path and both success paths, so the activity never stays visible
        // after consent.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createMediaProjection();
        Zmf.zmfLog(1, "zmfactivity onCreate");
    }

    @Override
    public void onDestroy() {
        // Drops the references when the activity is destroyed; the projection object itself is not
        // stopped here.
        if (mProjectionManager != null)
            mProjectionManager = null;
        if (sMediaProjection != null)
            sMediaProjection = null;

        super.onDestroy();
        Zmf.zmfLog(1, "zmfactivity onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        Zmf.zmfLog(1, "zmfactivity onPause");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Zmf.zmfLog(1, "zmfactivity onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Zmf.zmfLog(1, "zmfactivity onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Zmf.zmfLog(1, "zmfactivity onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Zmf.zmfLog(1, "zmfactivity onStop");
    }

}
