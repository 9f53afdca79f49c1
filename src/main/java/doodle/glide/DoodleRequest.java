/*
 * One doodle to load and where to show it: an immutable key, local json and thumbnail paths, a
 * remote url, and weak references to the target DoodleLayout, ImageView and callback. bind fills
 * missing paths from the url and hands the request to DoodleGlide.submit; playIn sets only the
 * layout and calls DoodleGlide.play. cancel and isValid let the pipeline drop requests whose
 * targets are gone.
 */
package doodle.glide;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleLoader;

import java.lang.ref.WeakReference;

import app.util2.MediaUtils;

public class DoodleRequest {

    /**
     * Identity used for jsonCache lookups and pendingKey matching; both factories set it to the
     * given string.
     */
    private final String key;
    private String jsonPath;
    private String thumbnailPath;
    private String url;
    private WeakReference<DoodleLayout> layoutRef;
    private WeakReference<ImageView> viewRef;
    private WeakReference<DoodleCallback> callbackRef;
    private String title;
    private int width;
    private int height;
    private int scale;
    private long expireTime;
    private boolean cancelled;
    
    public DoodleRequest(String key) {
        this.key = key;
    }

    @NonNull
    public static DoodleRequest fromUrl(String urlString) {
        // Key and jsonPath are the given string and url stays null, so DownloadJsonTask fails this
        // request with "remote uri is empty" if the file is empty.
        DoodleRequest request = new DoodleRequest(urlString);
        request.jsonPath = urlString;
        return request;
    }

    @SuppressWarnings("unused")
    @NonNull
    public static DoodleRequest fromUrlAndTitle(@NonNull String jsonUrl, @Nullable String title) {
        DoodleRequest request = new DoodleRequest(jsonUrl);
        request.url = jsonUrl;
        request.title = title;
        return request;
    }

    public void cancel() {
        cancelled = true;
    }
    
    @MainThread
    public void bind(DoodleLayout target, ImageView imageView) {
        layoutRef = new WeakReference<>(target);
        viewRef = new WeakReference<>(imageView);

        // Without a url nothing is derived, and paths set before bind are kept.
        if (!TextUtils.isEmpty(url)) {
            if (TextUtils.isEmpty(jsonPath)) {
                jsonPath = MediaUtils.getImCacheFilePath(url);
            }
            if (TextUtils.isEmpty(thumbnailPath)) {
                thumbnailPath = DoodleLoader.cacheFileName(url);
            }
        }

        // Must follow the reference assignments, because submit reads the layout to use as its map
        // key.
        DoodleGlide.getInstance().submit(this);
    }

    @MainThread
    public void playIn(DoodleLayout target, boolean resetEditState) {
        layoutRef = new WeakReference<>(target);
        DoodleGlide.getInstance().play(this, resetEditState);
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    public DoodleCallback getCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }
    
    @SuppressWarnings("WeakerAccess")
    public DoodleRequest setCallback(DoodleCallback callback) {
        // Held weakly, so the caller must keep its own reference or the callbacks are silently
        // skipped.
        this.callbackRef = new WeakReference<>(callback);
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public long getExpireTime() {
        return expireTime;
    }

    @SuppressWarnings("WeakerAccess")
    public DoodleRequest setExpireTime(long expireTime) {
        // A value of zero or less disables the expiry check in DownloadJsonTask; otherwise it is
        // compared with getServerTime2() divided by 1000.
        this.expireTime = expireTime;
        return this;
    }

    public String getJsonPath() {
        return jsonPath;
    }

    @SuppressWarnings("WeakerAccess")
    public void setJsonPath(String value) {
        this.jsonPath = value;
    }

    public String getTitle() {
        return title;
    }

    public int getScale() {
        return scale;
    }

    public DoodleRequest setScale(int scale) {
        this.scale = scale;
        return this;
    }

    public String getUrl() {
        return url;
    }

    @Nullable
    @UiThread
    public DoodleLayout getLayout() {
        // Requires bind or playIn to have set layoutRef first; returns null once the layout is
        // collected.
        return layoutRef.get();
    }

    @Nullable
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public DoodleRequest setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public DoodleRequest setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    @SuppressWarnings("WeakerAccess")
    public int getHeight() {
        return height;
    }

    @Nullable
    public ImageView getImageView() {
        return viewRef.get();
    }

    @SuppressWarnings("WeakerAccess")
    public int getWidth() {
        return width;
    }
    
    public boolean isValid() {
        // False after cancel or once either view is collected; checked in DoodleGlide.load and
        // again during download.
        return !cancelled
                && getLayout() != null
                && getImageView() != null;
    }

    public String getKey() {
        return key;
    }
}
