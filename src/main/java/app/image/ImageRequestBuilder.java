/*
 * Subclasses Glide's RequestBuilder so that every chained option returns ImageRequestBuilder,
 * letting Glide's standard options mix with the named entry points in one chain. Each method calls
 * the superclass and casts its result. Each cast therefore holds only while that call returns this
 * builder or a copy of the same runtime class. Instances are created by ImageRequestManager.as,
 * and ImageLoader's helpers take and return them.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;

public class ImageRequestBuilder extends RequestBuilder {

    /**
     * Takes the same four arguments as Glide's RequestBuilder; ImageRequestManager.as passes its
     * own Glide, itself and its context.
     */
    public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Appends to the listeners already set, whereas listener replaces them.
     */
    @Override
    public ImageRequestBuilder addListener(com.bumptech.glide.request.RequestListener listener) {
        return (ImageRequestBuilder) super.addListener(listener);
    }

    /**
     * The preview request loads alongside the main one and is shown until the main result arrives.
     */
    @Override
    public ImageRequestBuilder thumbnail(RequestBuilder previewRequest) {
        return (ImageRequestBuilder) super.thumbnail(previewRequest);
    }

    /**
     * The given builder starts only if the main request fails.
     */
    @Override
    public ImageRequestBuilder error(RequestBuilder thumbnailRequest) {
        return (ImageRequestBuilder) super.error(thumbnailRequest);
    }

    /**
     * These named entry points forward to superclass frame, override, centerCrop, clone and onlyRetrieveFromCache; each returns this builder
     * type so chains continue.
     */
    public ImageRequestBuilder withTimestamp(long timestamp) {
        return (ImageRequestBuilder) super.frame(timestamp);
    }

    public ImageRequestBuilder withPlaceholderResId(int resourceId) {
        return (ImageRequestBuilder) super.override(resourceId);
    }

    /**
     * Calls the same superclass method as placeholder(Drawable); the drawable is shown while the
     * load runs.
     */
    public ImageRequestBuilder placeholderDrawable(android.graphics.drawable.Drawable drawable) {
        return (ImageRequestBuilder) super.placeholder(drawable);
    }

    public ImageRequestBuilder withoutTransition() {
        return (ImageRequestBuilder) super.centerCrop();
    }

    public ImageRequestBuilder withoutAnimation() {
        return (ImageRequestBuilder) super.clone();
    }

    /**
     * Same effect as onlyRetrieveFromCache(true): when nothing is cached, the load fails instead
     * of fetching from the source.
     */
    public ImageRequestBuilder fromCacheOnly() {
        return (ImageRequestBuilder) super.onlyRetrieveFromCache(true);
    }

    /**
     * Option changes made on the copy leave this builder untouched, and the copy is editable even
     * if this builder is locked.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    /**
     * After locking, changing an option throws; clone returns an editable copy.
     */
    @Override
    public ImageRequestBuilder lock() {
        return (ImageRequestBuilder) super.lock();
    }

    @Override
    public ImageRequestBuilder onlyRetrieveFromCache(boolean allow) {
        return (ImageRequestBuilder) super.onlyRetrieveFromCache(allow);
    }

    /**
     * The optional transforms are skipped rather than rejected when the decoded resource type has
     * no matching transformation.
     */
    @Override
    public ImageRequestBuilder optionalCenterCrop() {
        return (ImageRequestBuilder) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestBuilder optionalCenterInside() {
        return (ImageRequestBuilder) super.optionalCenterInside();
    }

    @Override
    public ImageRequestBuilder optionalCircleCrop() {
        return (ImageRequestBuilder) super.optionalCircleCrop();
    }

    /**
     * Options in o are merged in and override those set earlier on this builder.
     */
    @Override
    public ImageRequestBuilder apply(com.bumptech.glide.request.BaseRequestOptions o) {
        return (ImageRequestBuilder) super.apply(o);
    }

    /**
     * This override must return this type; otherwise withoutTransition after override in
     * ImageLoader.loadThumbnail would no longer compile.
     */
    @Override
    public ImageRequestBuilder override(int w, int h) {
        return (ImageRequestBuilder) super.override(w, h);
    }

    /**
     * Selects the video frame to decode by time in microseconds; for example, 2000000 takes the
     * frame at two seconds.
     */
    @Override
    public ImageRequestBuilder frame(long frameTimeMicros) {
        return (ImageRequestBuilder) super.frame(frameTimeMicros);
    }

    @Override
    public ImageRequestBuilder centerCrop() {
        return (ImageRequestBuilder) super.centerCrop();
    }

    @Override
    public ImageRequestBuilder placeholder(int priority) {
        return (ImageRequestBuilder) super.placeholder(priority);
    }

    @Override
    public ImageRequestBuilder placeholder(Drawable errorDrawable) {
        return (ImageRequestBuilder) super.placeholder(errorDrawable);
    }

    @Override
    public ImageRequestBuilder priority(Priority priority) {
        return (ImageRequestBuilder) super.priority(priority);
    }

    @Override
    public ImageRequestBuilder decode(Class clazz) {
        return (ImageRequestBuilder) super.decode(clazz);
    }

    @Override
    public ImageRequestBuilder diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestBuilder) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestBuilder downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder) super.downsample(downsampleStrategy);
    }

    @Override
    public ImageRequestBuilder error(int resId) {
        return (ImageRequestBuilder) super.error(resId);
    }

    @Override
    public ImageRequestBuilder error(Drawable errorDrawable) {
        return (ImageRequestBuilder) super.error(errorDrawable);
    }

    @Override
    public ImageRequestBuilder set(com.bumptech.glide.load.Option option, Object value) {
        return (ImageRequestBuilder) super.set(option, value);
    }

    @Override
    public ImageRequestBuilder signature(com.bumptech.glide.load.Key key) {
        return (ImageRequestBuilder) super.signature(key);
    }

    /**
     * Glide accepts only values from 0 to 1 and throws otherwise; for example, 0.5 on a 400x300
     * target loads at 200x150.
     */
    @Override
    public ImageRequestBuilder sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * true keeps the result out of the memory cache and skips lookups there; disk caching is set
     * separately through diskCacheStrategy.
     */
    @Override
    public ImageRequestBuilder skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestBuilder) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder theme(Resources.Theme theme) {
        return (ImageRequestBuilder) super.theme(theme);
    }

    @Override
    public ImageRequestBuilder transform(com.bumptech.glide.load.Transformation transformation) {
        return (ImageRequestBuilder) super.transform(transformation);
    }

    @Override
    public ImageRequestBuilder useAnimationPool(boolean value) {
        return (ImageRequestBuilder) super.useAnimationPool(value);
    }

    @Override
    public ImageRequestBuilder listener(com.bumptech.glide.request.RequestListener targetListener) {
        return (ImageRequestBuilder) super.listener(targetListener);
    }

    @Override
    public ImageRequestBuilder load(Uri uri) {
        return (ImageRequestBuilder) super.load(uri);
    }

    @Override
    public ImageRequestBuilder load(File file) {
        return (ImageRequestBuilder) super.load(file);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ImageRequestBuilder load(Integer resourceId) {
        return (ImageRequestBuilder) super.load(resourceId);
    }

    /**
     * The model's runtime type decides which registered loader Glide uses; the typed overloads
     * around it forward in the same way.
     */
    @Override
    public ImageRequestBuilder load(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    /**
     * Glide treats the string as a URL, a file path or a URI string.
     */
    @Override
    public ImageRequestBuilder load(String string) {
        return (ImageRequestBuilder) super.load(string);
    }

}
