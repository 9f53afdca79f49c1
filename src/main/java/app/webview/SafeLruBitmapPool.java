package app.webview;

import a1.k_2;

import android.graphics.Bitmap;

import app.util2.LogUtil;

public class SafeLruBitmapPool extends k_2 {
    public SafeLruBitmapPool(long maxSize) {
        super(maxSize);
    }

    @Override
    public synchronized void c(Bitmap bitmap) {
        try {
            super.c(bitmap);
        } catch (Exception e) {
            LogUtil.d("FixLruBitmapPool", "put bitmap fail", e);
        }
    }
}
