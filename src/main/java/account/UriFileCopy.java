/*
 * Copies bytes between a content Uri and a local file in either direction through the app's
 * content resolver. Each copy runs when the Observable is subscribed, emits the destination (the
 * File or the Uri) once and completes, or emits an ErrorCodeException wrapping the first failure.
 */
package account;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import app.errors.ErrorCodeException;

import com.zenrimex.cyvabex.JTApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public abstract class UriFileCopy {
    public static Observable copyUriToFile(Uri uri, File file) {
        return Observable.create(new ContextArgTask(uri, file) {
            @Override
            public void subscribe(ObservableEmitter e) {
                Throwable error = null;
                // openAssetFileDescriptor may return null; requireNonNull then throws, and the
                // catch turns that into the stream's error.
                try (AssetFileDescriptor assetFileDescriptor = JTApp.context.getContentResolver().openAssetFileDescriptor((Uri) getFirst(), "r")) {
                    try (InputStream inputStream = Objects.requireNonNull(assetFileDescriptor).createInputStream();
                         OutputStream outputStream = new FileOutputStream((File) getSecond())) {
                        byte[] buffer = new byte[1024];
                        int read;
                        // read returns -1 at end of stream, which ends the loop; each pass writes
                        // only the read count, so a final partial 1024-byte buffer, for example
                        // 300 bytes, is written as 300.
                        while ((read = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, read);
                        }
                    }
                } catch (Throwable ex) {
                    error = ex;
                }
                if (error == null) {
                    e.onNext((File) getSecond());
                    e.onComplete();
                } else {
                    // No error is delivered after disposal, since RxJava would pass it to its
                    // global error handler.
                    if (!e.isDisposed()) {
                        e.onError(new ErrorCodeException(error));
                    }
                }
            }
        });
    }

    public static Observable copyFileToUri(File file, Uri uri) {
        return Observable.create(new ContextArgTask(file, uri) {
            @Override
            public void subscribe(ObservableEmitter e) {
                // Catches Exception, not Throwable as copyUriToFile does, so an Error thrown
                // during this copy is not turned into an ErrorCodeException.
                Exception error = null;
                try (InputStream inputStream = new FileInputStream((File) getFirst())) {
                    // The Uri is opened in "w" mode only after the file opened, so a missing
                    // source file fails before the destination is touched.
                    try (AssetFileDescriptor assetFileDescriptor = JTApp.context.getContentResolver().openAssetFileDescriptor((Uri) getSecond(), "w")) {
                        try (OutputStream outputStream = Objects.requireNonNull(assetFileDescriptor).createOutputStream()) {
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, read);
                            }
                        }
                    }
                } catch (Exception ex) {
                    error = ex;
                }
                if (error == null) {
                    e.onNext((Uri) getSecond());
                    e.onComplete();
                } else {
                    if (!e.isDisposed()) {
                        e.onError(new ErrorCodeException(error));
                    }
                }
            }
        });
    }
}
