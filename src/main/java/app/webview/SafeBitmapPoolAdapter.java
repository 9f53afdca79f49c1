package app.webview;

import a1.e_2;

import android.graphics.Bitmap;

import app.util2.LogUtil;

public class SafeBitmapPoolAdapter extends e_2 {
    @Override
    public void c(Bitmap bitmap) {
        try {
            // Any Exception from super.c is logged and dropped, while Errors still propagate.
            super.c(bitmap);
        } catch (Exception e) {
            LogUtil.d("FixBitmapPoolAdapter", "put bitmap fail", e);
        }
    }
}
