/*
 * Loads an image from a Uri as a bitmap sized to width by height and emits it once, turning any
 * load failure into an ErrorCodeException. The task uses ContextArgTask's two-argument
 * constructor, so the context is read back as getFirst() and the Uri as getSecond().
 */
package account;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import app.errors.ErrorCodeException;
import app.image.GlideHelper;
import app.image.ImageLoader;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public abstract class BitmapLoader {
    public static Observable loadBitmap(Context context, Uri uri, int width, int height) {
        return Observable.create(new ContextArgTask(context, uri) {
            @Override
            public void subscribe(ObservableEmitter e) {
                Bitmap bitmap;
                // The load blocks, so it runs on whatever thread subscribes.
                try {
                    bitmap = ImageLoader.getBitmapBlocking(GlideHelper.withContext((Context) getFirst())
                            .asBitmap()
                            .override(width, height)
                            .load((Uri) getSecond()));
                } catch (Throwable error) {
                    // Skips onError after disposal, since RxJava sends an error to a disposed
                    // emitter to its global error handler.
                    if (!e.isDisposed()) {
                        e.onError(new ErrorCodeException(error));
                    }
                    return;
                }
                e.onNext(bitmap);
                e.onComplete();
            }
        });
    }
}
