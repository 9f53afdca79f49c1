package account;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.errors.ErrorCodeException;
import app.image.GlideHelper;
import app.image.ImageLoader;

import qk.l;
import qk.m_2;

public abstract class BitmapLoader {
    public static l loadBitmap(Context context, Uri uri, int width, int height) {
        return l.A(new ContextArgTask(context, uri) {
            @Override
            public void a(m_2 e) {
                Bitmap bitmap;
                try {
                    // Blocks until ImageLoader returns the bitmap; width and height are passed
                    // along with the Uri.
                    bitmap = ImageLoader.getBitmapBlocking(GlideHelper.withContext((Context) getFirst())
                            .h()
                            .d0(width, height)
                            .M0((Uri) getSecond()));
                } catch (Throwable error) {
                    if (!e.c()) {
                        e.onError(new ErrorCodeException(error));
                    }
                    // Returning here keeps a failed load from also emitting a value or completing.
                    return;
                }
                e.b(bitmap);
                e.onComplete();
            }
        });
    }
}
