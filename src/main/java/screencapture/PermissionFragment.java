/*
 * Runs the system screen-capture consent flow and reports the outcome as one boolean on the
 * PublishSubject set through setCallback. requestPermission launches the consent activity, and
 * onActivityResult turns an approval into a MediaProjection, directly below Android 10 or through
 * the foreground service from 10 on. Results arrive as a ScreenShareEvent on the EventBus, which
 * hands the projection to ScreenCaptureManager and then emits true; denial or failure emits false.
 */
package screencapture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.zenrimex.cyvabex.camera.screen.JTMediaProjectionForegroundService;

import app.event.ScreenShareEvent;
import app.lifecycle.LifecycleEvent;
import app.lifecycle.LifecycleFragment;
import app.util2.LogUtil;
import app.util2.SdkVersion;
import app.util2.SystemServices;

import account.EventBus;

import io.reactivex.rxjava3.subjects.PublishSubject;

public class PermissionFragment extends LifecycleFragment {
    public PublishSubject callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the instance and its callback survive activity recreation while the consent
        // dialog is showing.
        setRetainInstance(true);

        // Handled until the DESTROY lifecycle event; events posted after that are ignored.
        EventBus.INSTANCE.toObservable(ScreenShareEvent.class)
            .doOnNext(event -> handleResult(event))
            .compose(bindUntilEvent(LifecycleEvent.DESTROY))
            .subscribe();
    }

    public PublishSubject getCallback() {
        return callback;
    }

    public void setCallback(PublishSubject callback) {
        this.callback = callback;
    }

    /**
     * Emits one value and completes the subject; with no callback set the result is dropped.
     */
    public final void notifyResult(boolean result) {
        if (callback != null) {
            callback.onNext(result);
            callback.onComplete();
        }
    }

    public void requestPermission() {
        Intent intent = SystemServices.getMediaProjectionManager(requireContext()).createScreenCaptureIntent();
        // startActivityForResult would throw if no activity handles the intent, so that case
        // reports false at once.
        if (requireContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            startActivityForResult(intent, 100);
        } else {
            LogUtil.error("JTScreenCapturePermissionFragment", "no permission activity");
            notifyResult(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                if (SdkVersion.isAtLeastAndroid10()) {
                    // When the service accepts the result, nothing is posted here and the outcome
                    // comes back as a ScreenShareEvent on the bus.
                    if (!JTMediaProjectionForegroundService.startProjectionIfAllowed(requireContext(), resultCode, data)) {
                        EventBus.INSTANCE.post(new ScreenShareEvent(false, null));
                    }
                } else {
                    MediaProjectionManager mpm = SystemServices.getMediaProjectionManager(requireContext().getApplicationContext());
                    EventBus.INSTANCE.post(new ScreenShareEvent(true, mpm.getMediaProjection(resultCode, data)));
                }
            } else {
                LogUtil.error("JTScreenCapturePermissionFragment", "permission denied");
                notifyResult(false);
            }
        }
    }

    private void handleResult(ScreenShareEvent event) {
        if (event.isGranted()) {
            ScreenCaptureManager.getInstance().setProjection(event.getProjection());
            notifyResult(true);
        } else {
            LogUtil.error("JTScreenCapturePermissionFragment", "get MediaProjection failed");
            notifyResult(false);
        }
    }
}
