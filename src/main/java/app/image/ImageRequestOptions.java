/*
 * Subclasses Glide's RequestOptions so that each option setter returns ImageRequestOptions by
 * casting the superclass result. ImageRequestManager wraps incoming default options in this class,
 * so chained calls on them keep the subclass type. The casts hold because the superclass returns
 * this object or a clone, and cloning keeps the runtime class.
 */
package app.image;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Declared final, so every instance is exactly this class.
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.RequestOptions {

    /**
     * Copies every option, so the copy can be changed without touching a shared or locked
     * instance.
     */
    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    /**
     * After lock, changing an option throws, unless autoClone is in effect.
     */
    @Override
    public ImageRequestOptions lock() {
        return (ImageRequestOptions) super.lock();
    }

    /**
     * With true, loads fail instead of fetching when the image is missing from both the memory and
     * disk caches.
     */
    @Override
    public ImageRequestOptions onlyRetrieveFromCache(boolean allow) {
        return (ImageRequestOptions) super.onlyRetrieveFromCache(allow);
    }

    /**
     * The optional forms skip the transform for resource types that have no matching
     * transformation, instead of failing.
     */
    @Override
    public ImageRequestOptions optionalCenterCrop() {
        return (ImageRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageRequestOptions optionalCenterInside() {
        return (ImageRequestOptions) super.optionalCenterInside();
    }

    @Override
    public ImageRequestOptions optionalCircleCrop() {
        return (ImageRequestOptions) super.optionalCircleCrop();
    }

    /**
     * Copies only the options that o has set, overriding this object's values for those.
     */
    @Override
    public ImageRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions o) {
        return (ImageRequestOptions) super.apply(o);
    }

    /**
     * Locks the options; later setters then change and return a copy, so callers must use the
     * returned object.
     */
    @Override
    public ImageRequestOptions autoClone() {
        return (ImageRequestOptions) super.autoClone();
    }

    /**
     * Width and height are in pixels; Target.SIZE_ORIGINAL keeps the source size.
     */
    @Override
    public ImageRequestOptions override(int w, int h) {
        return (ImageRequestOptions) super.override(w, h);
    }

    /**
     * Glide reads the int as a drawable resource id shown while the load runs.
     */
    @Override
    public ImageRequestOptions placeholder(int size) {
        return (ImageRequestOptions) super.placeholder(size);
    }

    @Override
    public ImageRequestOptions placeholder(Drawable drawable) {
        return (ImageRequestOptions) super.placeholder(drawable);
    }

    @Override
    public ImageRequestOptions priority(Priority priority) {
        return (ImageRequestOptions) super.priority(priority);
    }

    /**
     * Sets the resource class that the data is decoded into.
     */
    @Override
    public ImageRequestOptions decode(Class clazz) {
        return (ImageRequestOptions) super.decode(clazz);
    }

    /**
     * Chooses which of the source data and the transformed results are written to the disk cache.
     */
    @Override
    public ImageRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public ImageRequestOptions error(int resId) {
        return (ImageRequestOptions) super.error(resId);
    }

    @Override
    public ImageRequestOptions error(Drawable drawable) {
        return (ImageRequestOptions) super.error(drawable);
    }

    /**
     * With the raw Option type, the compiler does not check the value's type.
     */
    @Override
    public ImageRequestOptions set(com.bumptech.glide.load.Option option, Object value) {
        return (ImageRequestOptions) super.set(option, value);
    }

    /**
     * The key becomes part of the cache key, so a new key forces a fresh load for the same model.
     */
    @Override
    public ImageRequestOptions signature(com.bumptech.glide.load.Key key) {
        return (ImageRequestOptions) super.signature(key);
    }

    /**
     * Chooses the bitmap config used for decoding, such as ARGB_8888 or RGB_565.
     */
    @Override
    public ImageRequestOptions format(com.bumptech.glide.load.DecodeFormat format) {
        return (ImageRequestOptions) super.format(format);
    }

    /**
     * Must be from 0 to 1; the target size is scaled by it before decoding.
     */
    @Override
    public ImageRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Bypasses only the memory cache; disk caching still follows diskCacheStrategy.
     */
    @Override
    public ImageRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public ImageRequestOptions theme(Resources.Theme theme) {
        return (ImageRequestOptions) super.theme(theme);
    }

    /**
     * Replaces earlier transformations; pass a MultiTransformation to combine several.
     */
    @Override
    public ImageRequestOptions transform(com.bumptech.glide.load.Transformation transformation) {
        return (ImageRequestOptions) super.transform(transformation);
    }

    /**
     * Lets animated resources run on Glide's animation executor.
     */
    @Override
    public ImageRequestOptions useAnimationPool(boolean value) {
        return (ImageRequestOptions) super.useAnimationPool(value);
    }
}
