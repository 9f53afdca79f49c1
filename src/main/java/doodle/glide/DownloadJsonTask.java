/*
 * Download step for the doodle JSON file, used by DoodleLoadTask when a JSON or thumbnail file is
 * empty. A request whose JSON file already has content passes through unchanged. Otherwise the
 * step fails when the URL is empty or the request has expired. If not, it waits for a countdown
 * tick, fetches the file through OssUploader and sets the request's jsonPath to the cache path
 * derived from its URL.
 */
package doodle.glide;

import android.content.Context;
import android.text.TextUtils;

import account.KeyValuePair;
import account.NetworkTransformers;

import java.io.File;

import jd.TimestampSync;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.disposables.Disposable;

import app.errors.ErrorCodeException;
import app.oss.OssUploader;
import app.util2.LogUtil;
import app.util2.MediaUtils;

public class DownloadJsonTask extends KeyValuePair {
    private static final String TAG = "JTDoodleGlide";

    private final DoodleLoadTask loadTask;

    public DownloadJsonTask(DoodleLoadTask loadTask, Context context) {
        super(context);
        this.loadTask = loadTask;
    }

    @Override
    public Object apply(Object o) {
        return downloadJson((DoodleRequest) o);
    }

    public ObservableSource downloadJson(DoodleRequest d) {
        File jsonFile = new File(d.getJsonPath());
        if (jsonFile.length() != 0) {
            return Observable.just(d);
        }
        if (TextUtils.isEmpty(d.getUrl())) {
            return Observable.error(new ErrorCodeException("remote uri is empty"));
        }
        // expireTime is compared in seconds against server time in milliseconds divided by 1000,
        // and 0 or less means no expiry. Example: expireTime 1000 with server time 1,500,000 ms
        // gives 1500 s, so the request fails with code -135.
        if (d.getExpireTime() > 0
                && d.getExpireTime() < TimestampSync.INSTANCE.getServerTime2() / 1000) {
            String msg = "file expired, expireTime=" + d.getExpireTime() + ", url=" + d.getUrl();
            return Observable.error(new ErrorCodeException(-135, msg));
        }
        // skip(1) drops the countdown's first tick, and zipping with a single request lets only
        // one later tick through, so at most one download starts. A request no longer valid by
        // then ends the stream empty. takeLast(1) keeps only the download's last emission, which
        // is swapped back for the request.
        return NetworkTransformers.countdown(1000, 1000)
                .skip(1)
                .compose(NetworkTransformers.ioToMainTransformer())
                .zipWith(Observable.just(d), (aLong, doodleRequest) -> doodleRequest)
                .filter(doodleRequest -> doodleRequest.isValid())
                .flatMap(doodleRequest -> fetchJsonData(doodleRequest))
                .takeLast(1)
                .zipWith(Observable.just(d), (doodleResponse, doodleRequest) -> doodleRequest)
                .doOnNext(doodleRequest -> setJsonPathFromUrl((DoodleRequest) doodleRequest))
                .doOnNext(doodleRequest -> logDownloadOk((DoodleRequest) doodleRequest))
                .doOnError(e -> logDownloadFailure((Throwable) e))
                .doOnSubscribe(disposable -> logDownloadStart((Disposable) disposable))
                ;
    }

    static ObservableSource fetchJsonData(DoodleRequest r) {
        return OssUploader.INSTANCE.download(r.getUrl(), r.getTitle());
    }

    static void setJsonPathFromUrl(DoodleRequest request) {
        // This is the path loadThenPlay reads the JSON from next.
        request.setJsonPath(MediaUtils.getImCacheFilePath(request.getUrl()));
    }

    static void logDownloadOk(DoodleRequest doodleRequest) {
        LogUtil.debug(TAG, "download doodle json file ok");
    }

    static void logDownloadFailure(Throwable e) {
        LogUtil.errorWithThrowable(TAG, "download doodle json file fail", e);
    }

    static void logDownloadStart(Disposable d) {
        LogUtil.debug(TAG, "download doodle json file start");
    }

}
