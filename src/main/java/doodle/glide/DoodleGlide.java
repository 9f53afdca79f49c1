/*
 * Singleton that routes doodle requests from their DoodleLayout targets to a loading pipeline and
 * plays the loaded drawing back. submit() keeps at most one request per layout, cancels the one it
 * replaces, and posts the new request on EventBus. load() subscribes to those posts and hands each
 * valid request to DoodleLoadTask until clear() posts a ClearEvent. Loaded JSON goes into
 * jsonCache, and play() restores it into the request's layout. When play() finds no JSON yet, it
 * can remember the key in pendingKey, and the load task calls play() again once that key's JSON is
 * cached.
 */
package doodle.glide;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrimex.cyvabex.doodle.DoodleLayout;

import account.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import app.util2.LogUtil;

@SuppressWarnings("unused")
public class DoodleGlide {

    private static final String TAG = "JTDoodleGlide";

    /**
     * JSON strings keyed by request key. DoodleLoadTask fills it and play() reads it, so a later
     * request with a cached key skips loading.
     */
    private final JsonCache jsonCache = new LruJsonCache();
    /**
     * Weak keys mean an entry does not keep a discarded layout alive. Holds the one current
     * request per layout.
     */
    private final Map<Object, DoodleRequest> requests = new WeakHashMap<>();
    
    /**
     * Key of a play() call that found no cached JSON and asked to wait.
     * DoodleLoadTask.refreshIfCurrent compares each loaded key against it.
     */
    @Nullable
    private String pendingKey;
    
    /**
     * Weak, so remembering the last played layout does not keep it alive.
     */
    private WeakReference<DoodleLayout> lastLayoutRef;
    
    public abstract static class Instance {
        /**
         * Created once, when Instance is first used. getInstance() and get() both return this
         * object.
         */
        public static final DoodleGlide instance = new DoodleGlide();

        public static DoodleGlide get() {
            return instance;
        }
    }

    /**
     * These static accessors let DoodleLoadTask reach the private cache, map and pending key.
     */
    public static JsonCache getJsonCache(DoodleGlide glide) {
        return glide.jsonCache;
    }

    public static Map<Object, DoodleRequest> getRequests(DoodleGlide glide) {
        return glide.requests;
    }

    public static String getPendingKey(DoodleGlide glide) {
        return glide.pendingKey;
    }

    public static DoodleGlide getInstance() {
        return Instance.get();
    }

    private DoodleGlide() {
    }

    /**
     * 取消和一个target关联的所有的加载和渲染
     */
    @MainThread
    public void cancelFor(Object target) {
        // Removing first means the map never points at a request that has been cancelled.
        DoodleRequest request = requests.remove(target);
        if (request != null) {
            request.cancel();
        }
    }
    
    /**
     * 新建请求
     */
    public DoodleRequest newRequest(@NonNull String jsonUrl) {
        return DoodleRequest.fromUrl(jsonUrl);
    }

    /**
     * 新建请求
     */
    @SuppressWarnings("WeakerAccess")
    public DoodleRequest newRequestWithTitle(@NonNull String jsonUrl, @Nullable String title) {
        return DoodleRequest.fromUrlAndTitle(jsonUrl, title);
    }

    /**
     * 从内存缓存取出json，并渲染到DoodleLayout
     * @param resetEditState true：缓存中没有json时，记下该请求，加载完成后再播放
     */
    @MainThread
    public void play(@NonNull DoodleRequest request, boolean resetEditState) {
        // The key is the cache lookup key, so without it nothing can be found or remembered.
        if (TextUtils.isEmpty(request.getKey())) {
            LogUtil.error(TAG, "can not play due to invalid unique key");
            return;
        }

        String json = jsonCache.get(request.getKey());
        if (!TextUtils.isEmpty(json)) {
            DoodleLayout lastLayout = lastLayoutRef != null ? lastLayoutRef.get() : null;
            // When the previous layout is the target itself, it is dropped here, so only a
            // different layout has its playback stopped.
            if (lastLayout == request.getLayout()) {
                lastLayout = null;
            }

            if (lastLayout != null) {
                lastLayout.stopMovesPlayback();
            }

            // A recording layout only has its playback stopped and the JSON is not restored into
            // it. It still becomes the last layout, and the pending key is cleared.
            if (request.getLayout().isRecording()) {
                request.getLayout().stopMovesPlayback();
            } else {
                request.getLayout().resetEditState();
                request.getLayout().restoreMoves(json, false);
            }

            lastLayoutRef = new WeakReference<>(request.getLayout());
            pendingKey = null;
        } else {
            // Example: play(A, true) with A not cached sets pendingKey to A. When A's JSON is
            // cached, the load task calls play(A, false), which finds it and clears pendingKey. A
            // call with false clears any earlier pending key instead.
            pendingKey = resetEditState ? request.getKey() : null;
        }
    }

    @MainThread
    public void submit(@NonNull DoodleRequest request) {
        DoodleLayout layout = request.getLayout();
        if (layout == null) {
            LogUtil.error(TAG, "submit fail, target is null");
            return;
        }

        DoodleRequest cachedRequest = requests.get(layout);
        // Resubmitting the same instance does nothing. A different instance, even one with the
        // same key, cancels and replaces the old one.
        if (request == cachedRequest) {
            return;
        }
        
        cancelFor(layout);
        
        requests.put(layout, request);
        
        // Handled by the subscription set up in load().
        EventBus.INSTANCE.post(request);
    }

    /**
     * 加载绘图数据，必须调用否则没有效果
     */
    @MainThread
    public void load(@NonNull Context context) {
        EventBus eventBus = EventBus.INSTANCE;
        // Each subscription ends at the first ClearEvent, so after clear() no requests are handled
        // until load() is called again.
        eventBus.toObservable(DoodleRequest.class)
                .filter(request -> request.isValid())
                .flatMap(new DoodleLoadTask(this, context))
                .takeUntil(eventBus.toObservable(ClearEvent.class).firstElement().toObservable())
                .subscribe();
    }

    /**
     * 取消所有请求
     */
    public void clear() {
        // Ends every subscription made by load() through its takeUntil.
        EventBus.INSTANCE.post(new ClearEvent());
    }
    
    private static class ClearEvent {
    }
}
