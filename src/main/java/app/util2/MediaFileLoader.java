/*
 * Turns a Uri into a local File, reusing a non-empty file at the path
 * MediaUtils.getImCacheFilePath gives for the Uri string, or copying the Uri there otherwise.
 */
package app.util2;

import android.net.Uri;

import account.UriFileCopy;

import java.io.File;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public abstract class MediaFileLoader {

    public static ObservableSource resolveFile(Uri uri) {
        final File file = new File(MediaUtils.getImCacheFilePath(uri.toString()));
        // A zero-length file counts as missing and is copied over again.
        if (file.exists() && file.length() > 0) {
            return Observable.just(file);
        }

        return UriFileCopy.copyUriToFile(uri, file);
    }

    public static Observable loadFile(Uri data) {
        // Wrapping in just and flatMap delays the cache check and copy until subscription.
        return Observable.just(data).flatMap(MediaFileLoader::resolveFile);
    }
}
