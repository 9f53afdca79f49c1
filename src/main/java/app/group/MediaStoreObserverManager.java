/*
 * Watches the external images and video MediaStore tables, counting how many sources have asked
 * for it. The first registration installs two content observers and a debounced EventBus
 * subscription. The last release removes both observers and stops MediaIntentService. Each
 * observer only posts a MediaStoreChangedEvent. The subscription collapses bursts of those events
 * and starts MediaIntentService on a background scheduler. registerObserver and unregisterObserver
 * must be paired per sourceId, because acquire and release from RefCountedManager decide whether a
 * call is the first or the last.
 */
package app.group;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.MediaIntentService;

import account.EventBus;
import account.Schedulers;

import app.event.MediaStoreChangedEvent;
import app.system.AppUtils;
import app.util2.LogUtil;
import util.PermissionHelper;
import app.util2.SdkVersion;

import java.util.concurrent.TimeUnit;

public class MediaStoreObserverManager extends RefCountedManager {

    public abstract static class MediaStoreHolder {
        /**
         * The single instance is created when the holder class is first loaded, which happens on
         * the first getInstance call.
         */
        public static final MediaStoreObserverManager INSTANCE = new MediaStoreObserverManager();

        public static MediaStoreObserverManager getInstance() {
            return INSTANCE;
        }
    }

    public ContentObserver imageObserver;
    public ContentObserver videoObserver;

    public static MediaStoreObserverManager getInstance() {
        return MediaStoreHolder.getInstance();
    }

    public MediaStoreObserverManager() {
        super();
    }

    public void registerObserver(Context context, Integer sourceId) {
        // Without read-media permission the call returns before acquire, so this source is not
        // counted and a later unregisterObserver for it finds nothing to release.
        if (!PermissionHelper.Companion.hasReadMediaPermission(context)) {
            return;
        }
        // A false result means observers are already installed for another source. On Android 14
        // and above an event is still posted, so the existing subscription starts the media
        // service again.
        if (!acquire(sourceId)) {
            if (SdkVersion.isAtLeastAndroid14()) {
                EventBus.INSTANCE.post(new MediaStoreChangedEvent());
            }
            return;
        }
        LogUtil.d(TAG, "Observer.register");
        // new Handler() binds to the calling thread's Looper, so registerObserver must run on a
        // thread that has one, and onChange is delivered there.
        imageObserver = new ImageObserver(new Handler());
        // The application context's resolver is used for both registration and unregistration. The
        // flag true also reports changes to individual item uris under the table.
        context.getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        videoObserver = new VideoObserver(new Handler());
        context.getApplicationContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);

        EventBus eventBus = EventBus.INSTANCE;
        // With a 500 ms debounce, ten changes arriving 100 ms apart produce one service start, 500
        // ms after the last change.
        eventBus.toObservable(MediaStoreChangedEvent.class)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.INSTANCE.background())
                .doOnNext(e -> MediaStoreObserverManager.startMediaService(e))
                .compose(stopSignal())
                .subscribe();
        // This first event makes the subscription start the service once right after registration,
        // even if the media store never changes.
        eventBus.post(new MediaStoreChangedEvent());
    }

    public void unregisterObserver(Context context, Integer sourceId) {
        // Only the release that drops the count to zero tears anything down. Earlier releases just
        // decrement.
        if (!release(sourceId)) {
            return;
        }
        LogUtil.d(TAG, "Observer.unRegister");
        context.getApplicationContext().getContentResolver().unregisterContentObserver(imageObserver);
        imageObserver = null;
        context.getApplicationContext().getContentResolver().unregisterContentObserver(videoObserver);
        videoObserver = null;
        // The service is stopped only after both observers are gone, so no new change event can
        // restart it from this manager.
        AppUtils.stopServiceSafely(context, new Intent(context, MediaIntentService.class));
    }

    public static class ImageObserver extends ContentObserver {
        public ImageObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The observer does no work itself; the debounced subscriber decides when the service
            // starts.
            EventBus.INSTANCE.post(new MediaStoreChangedEvent());
        }
    }

    public static class VideoObserver extends ContentObserver {
        public VideoObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            EventBus.INSTANCE.post(new MediaStoreChangedEvent());
        }
    }

    /**
     * The event argument is ignored; every delivered event starts the same service with JTApp.context.
     */
    public static void startMediaService(MediaStoreChangedEvent event) {
        AppUtils.startServiceByClass(JTApp.context, MediaIntentService.class);
    }

    static final String TAG = "JTMediaStore";

}
