/*
 * Configures Glide for the app. applyOptions sets the bitmap pool from the shared ImageLoader and
 * picks the default decode format from the device's memory class. It also places a disk cache
 * under the app's files directory. registerComponents sends GlideUrl loads through ImageLoader's
 * OkHttp client and adds a String-model loader that uses the same client.
 */
package com.zenrimex.cyvabex.loader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.zenrimex.cyvabex.DeviceInfoKt;

import app.image.ImageLoader;

import java.io.InputStream;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.DecodeFormat;

public class JTGlideModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setBitmapPool(ImageLoader.getInstance(context).getDiskCache());
        // RGB_565 stores two bytes per pixel instead of the four ARGB_8888 needs, so low-memory
        // devices decode bitmaps at half the size.
        final DecodeFormat preferredFormat = (DeviceInfoKt.isLowMemoryDevice(context))
                ? DecodeFormat.PREFER_RGB_565
                : DecodeFormat.DEFAULT;
        builder.setDefaultRequestOptions(RequestOptions.formatOf(preferredFormat));
        // The cast to long comes before the multiplications, so 10 * 1024 * 1024 * 1024 is
        // computed as 10,737,418,240 bytes (10 GiB); in int arithmetic it would overflow.
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.DiskLruCacheFactory(
                context.getFilesDir().getAbsolutePath(),
                "image_manager_disk_cache",
                (long) 10 * 1024 * 1024 * 1024));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // replace removes Glide's default GlideUrl loaders, so network fetches of GlideUrl models
        // use this client; append adds the String loader after any already registered for String.
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(ImageLoader.getInstance(context).getHttpClient()));
        registry.append(String.class, InputStream.class, new EncryptedUriLoader.Factory(ImageLoader.getInstance(context).getHttpClient()));
    }

    /**
     * Returning false keeps Glide from scanning the manifest for legacy GlideModule entries.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
