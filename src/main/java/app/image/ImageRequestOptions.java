package app.image;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Every override only casts the superclass result, so chained option calls keep returning
 * ImageRequestOptions. The cast relies on the superclass returning this object or a copy of the
 * same class; anything else throws ClassCastException.
 */
public final class ImageRequestOptions extends com.bumptech.glide.request.RequestOptions {

    /**
     * The copy must keep the runtime class, or this cast fails.
     */
    @Override
    public ImageRequestOptions clone() {
        return (ImageRequestOptions) super.clone();
    }

    @Override
    public ImageRequestOptions V() {
        return (ImageRequestOptions) super.V();
    }

    @Override
    public ImageRequestOptions W(boolean allow) {
        return (ImageRequestOptions) super.W(allow);
    }

    @Override
    public ImageRequestOptions X() {
        return (ImageRequestOptions) super.X();
    }

    @Override
    public ImageRequestOptions Y() {
        return (ImageRequestOptions) super.Y();
    }

    @Override
    public ImageRequestOptions Z() {
        return (ImageRequestOptions) super.Z();
    }

    @Override
    public ImageRequestOptions b(com.bumptech.glide.request.BaseRequestOptions o) {
        return (ImageRequestOptions) super.b(o);
    }

    @Override
    public ImageRequestOptions c() {
        return (ImageRequestOptions) super.c();
    }

    @Override
    public ImageRequestOptions d0(int w, int h) {
        return (ImageRequestOptions) super.d0(w, h);
    }

    @Override
    public ImageRequestOptions e0(int size) {
        return (ImageRequestOptions) super.e0(size);
    }

    @Override
    public ImageRequestOptions f0(Drawable drawable) {
        return (ImageRequestOptions) super.f0(drawable);
    }

    @Override
    public ImageRequestOptions g0(Priority priority) {
        return (ImageRequestOptions) super.g0(priority);
    }

    @Override
    public ImageRequestOptions i(Class clazz) {
        return (ImageRequestOptions) super.i(clazz);
    }

    @Override
    public ImageRequestOptions j(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (ImageRequestOptions) super.j(strategy);
    }

    @Override
    public ImageRequestOptions k(DownsampleStrategy downsampleStrategy) {
        return (ImageRequestOptions) super.k(downsampleStrategy);
    }

    @Override
    public ImageRequestOptions l(int resId) {
        return (ImageRequestOptions) super.l(resId);
    }

    @Override
    public ImageRequestOptions m(Drawable drawable) {
        return (ImageRequestOptions) super.m(drawable);
    }

    @Override
    public ImageRequestOptions m0(com.bumptech.glide.load.Option option, Object value) {
        return (ImageRequestOptions) super.m0(option, value);
    }

    @Override
    public ImageRequestOptions n0(com.bumptech.glide.load.Key key) {
        return (ImageRequestOptions) super.n0(key);
    }

    @Override
    public ImageRequestOptions o(com.bumptech.glide.load.DecodeFormat format) {
        return (ImageRequestOptions) super.o(format);
    }

    @Override
    public ImageRequestOptions o0(float sizeMultiplier) {
        return (ImageRequestOptions) super.o0(sizeMultiplier);
    }

    @Override
    public ImageRequestOptions p0(boolean skipMemoryCache) {
        return (ImageRequestOptions) super.p0(skipMemoryCache);
    }

    @Override
    public ImageRequestOptions q0(Resources.Theme theme) {
        return (ImageRequestOptions) super.q0(theme);
    }

    @Override
    public ImageRequestOptions t0(com.bumptech.glide.load.Transformation transformation) {
        return (ImageRequestOptions) super.t0(transformation);
    }

    @Override
    public ImageRequestOptions v0(boolean value) {
        return (ImageRequestOptions) super.v0(value);
    }
}
