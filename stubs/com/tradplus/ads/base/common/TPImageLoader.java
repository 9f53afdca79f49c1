/*
 * Stand-in for the TradPlus ad SDK (com.tradplus.ads), an ad service that is not rebuilt here.  Loads an ad image from its address into a view, off the main thread.
 */
package com.tradplus.ads.base.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TPImageLoader {
    private static final TPImageLoader INSTANCE = new TPImageLoader();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static TPImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(ImageView imageView, String url) {
        if (imageView == null || url == null || url.isEmpty()) {
            return;
        }
        executor.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    main.post(() -> imageView.setImageBitmap(bitmap));
                }
            } catch (Exception ignored) {
                // the image stays as it was
            }
        });
    }
}
