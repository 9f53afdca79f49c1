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

/**
 * Each override casts the superclass result so that chains keep this type. The casts hold only
 * while the superclass returns this builder or a copy of the same class.
 */
public class ImageRequestBuilder extends RequestBuilder {

    /**
     * ImageRequestManager.as calls this constructor, so every builder that manager hands out has
     * this type.
     */
    public ImageRequestBuilder(Glide glide, RequestManager requestManager, Class transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public ImageRequestBuilder w0(com.bumptech.glide.request.RequestListener listener) {
        return (ImageRequestBuilder) super.w0(listener);
    }

    @Override
    public ImageRequestBuilder Y0(RequestBuilder previewRequest) {
        return (ImageRequestBuilder) super.Y0(previewRequest);
    }

    @Override
    public ImageRequestBuilder D0(RequestBuilder thumbnailRequest) {
        return (ImageRequestBuilder) super.D0(thumbnailRequest);
    }

    /**
     * These named entry points forward to superclass p, c0, d, g and n; each returns this builder
     * type so chains continue.
     */
    public ImageRequestBuilder withTimestamp(long timestamp) {
        return (ImageRequestBuilder) super.p(timestamp);
    }

    public ImageRequestBuilder withPlaceholderResId(int resourceId) {
        return (ImageRequestBuilder) super.c0(resourceId);
    }

    public ImageRequestBuilder withoutTransition() {
        return (ImageRequestBuilder) super.d();
    }

    public ImageRequestBuilder withoutAnimation() {
        return (ImageRequestBuilder) super.g();
    }

    public ImageRequestBuilder fromCacheOnly() {
        return (ImageRequestBuilder) super.n();
    }

    /**
     * RequestBuilder is used raw here, so the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }

    @Override
    public ImageRequestBuilder V() {
        return (ImageRequestBuilder) super.V();
    }

    @Override
    public ImageRequestBuilder W(boolean allow) {
        return (ImageRequestBuilder) super.W(allow);
    }

    @Override
    public ImageRequestBuilder X() {
        return (ImageRequestBuilder) super.X();
    }

    @Override
    public ImageRequestBuilder Y() {
        return (ImageRequestBuilder) super.Y();
    }

    @Override
    public ImageRequestBuilder Z() {
        return (ImageRequestBuilder) super.Z();
    }

    @Override
    public ImageRequestBuilder b(com.bumptech.glide.request.BaseRequestOptions o) {
        return (ImageRequestBuilder) super.b(o);
    }

    /**
     * This override must return this type; otherwise withoutTransition after d0 in
     * ImageLoader.loadThumbnail would no longer compile.
     */
    @Override
    public ImageRequestBuilder d0(int w, int h) {
        return (ImageRequestBuilder) super.d0(w, h);
    }

    @Override
    public ImageRequestBuilder e0(int priority) {
        return (ImageRequestBuilder) super.e0(priority);
    }

    @Override
    public ImageRequestBuilder f0(Drawable errorDrawable) {
        return (ImageRequestBuilder) super.f0(errorDrawable);
    }

    @Override
    public ImageRequestBuilder g0(Priority priority) {
        return (ImageRequestBuilder) super.g0(priority);
    }

    @Override
    public ImageRequestBuilder i(Class clazz) {
        return (ImageRequestBuilder) super.i(clazz);
    }

    @Override
    public ImageRequestBuilder j(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestBuilder) super.j(strategy);
    }

    @Override
    public ImageRequestBuilder k(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder) super.k(downsampleStrategy);
    }

    @Override
    public ImageRequestBuilder l(int resId) {
        return (ImageRequestBuilder) super.l(resId);
    }

    @Override
    public ImageRequestBuilder m(Drawable errorDrawable) {
        return (ImageRequestBuilder) super.m(errorDrawable);
    }

    @Override
    public ImageRequestBuilder m0(com.bumptech.glide.load.Option option, Object value) {
        return (ImageRequestBuilder) super.m0(option, value);
    }

    @Override
    public ImageRequestBuilder n0(com.bumptech.glide.load.Key key) {
        return (ImageRequestBuilder) super.n0(key);
    }

    @Override
    public ImageRequestBuilder o0(float sizeMultiplier) {
        return (ImageRequestBuilder) super.o0(sizeMultiplier);
    }

    @Override
    public ImageRequestBuilder p0(boolean skipMemoryCache) {
        return (ImageRequestBuilder) super.p0(skipMemoryCache);
    }

    @Override
    public ImageRequestBuilder q0(Resources.Theme theme) {
        return (ImageRequestBuilder) super.q0(theme);
    }

    @Override
    public ImageRequestBuilder t0(com.bumptech.glide.load.Transformation transformation) {
        return (ImageRequestBuilder) super.t0(transformation);
    }

    @Override
    public ImageRequestBuilder v0(boolean value) {
        return (ImageRequestBuilder) super.v0(value);
    }

    @Override
    public ImageRequestBuilder L0(com.bumptech.glide.request.RequestListener targetListener) {
        return (ImageRequestBuilder) super.L0(targetListener);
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

    @Override
    public ImageRequestBuilder P0(Object model) {
        return (ImageRequestBuilder) super.P0(model);
    }

    @Override
    public ImageRequestBuilder load(String string) {
        return (ImageRequestBuilder) super.load(string);
    }

}
