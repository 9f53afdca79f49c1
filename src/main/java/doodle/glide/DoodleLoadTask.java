/*
 * Per-request loading step that DoodleGlide.load() applies through flatMap. It turns one
 * DoodleRequest into an Observable that gets the request's JSON into the shared cache, plays it if
 * it is pending, and shows the thumbnail. loadOrGenerate() picks a path: an empty key fails, and
 * cached JSON passes straight through. An empty or missing JSON or thumbnail file goes through
 * DownloadJsonTask and loadThenPlay; otherwise the local JSON file is read and cached.
 * loadDoodleTask() logs and swallows any error, so one failed request does not end the outer
 * subscription. The Context used throughout is getFirst() cast to Context.
 */
package doodle.glide;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleLoader;

import app.image.ImageLoader2;

import account.KeyValuePair;
import account.NetworkTransformers;
import account.TripleHolder;

import java.io.File;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.exceptions.Exceptions;

import app.errors.ErrorCodeException;
import app.util2.LogUtil;

@SuppressWarnings("ALL")
public class DoodleLoadTask extends KeyValuePair {

    private static final String TAG = "JTDoodleGlide";

    /**
     * Owner of the cache and pending key that this task reads and writes, and whose play() it
     * calls.
     */
    final DoodleGlide glide;

    public DoodleLoadTask(DoodleGlide glide, Context context) {
        super(context);
        this.glide = glide;
    }

    /**
     * Called by flatMap in DoodleGlide.load() for each valid request.
     */
    @Override
    public Object apply(Object o) {
        return loadDoodleTask((DoodleRequest) o);
    }

    public ObservableSource loadDoodleTask(DoodleRequest request) {
        // The two doOnNext steps only see requests that loadOrGenerate emits. The download path
        // emits nothing, so it plays and displays inside its own chain instead.
        // RemoveFromMapAction runs when this stream ends or is disposed.
        return Observable.just(request)
                .flatMap(r -> loadOrGenerate(r))
                .doOnNext(r -> refreshIfCurrent((DoodleRequest) r))
                .doOnNext(r -> reportUsage((DoodleRequest) r))
                .doOnError(new ErrorHandler(this, request))
                .onErrorResumeWith(Observable.empty())
                .doFinally(new RemoveFromMapAction(this, request));
    }

    private void refreshIfCurrent(DoodleRequest r) {
        // Plays only when play() was earlier asked to wait for this key. Passing false keeps the
        // pending key from being set again.
        String curKey = DoodleGlide.getPendingKey(glide);
        if (r.getKey().equals(curKey)) {
            glide.play(r, false);
        }
    }

    private ObservableSource loadOrGenerate(DoodleRequest r) {
        // Without a key there is nothing to cache under, so the stream fails with code -105 and is
        // logged. The error is swallowed in loadDoodleTask.
        if (TextUtils.isEmpty(r.getKey())) {
            return Observable.just(r)
                    .flatMap(request -> emptyDataError(request))
                    .doOnError(e -> logLoadFailure((Throwable) e))
                    .doOnSubscribe(new ClearImageOnStart(this, (Context) getFirst(), r))
                    ;
        }
        // Already cached: emits the request with no file access.
        if (DoodleGlide.getJsonCache(glide).get(r.getKey()) != null) {
            return Observable.just(r);
        }
        File jsonFile = new File(r.getJsonPath());
        File thumbnailFile = new File(r.getThumbnailPath());
        // File.length() is 0 for a file that does not exist. A missing JSON or thumbnail file
        // therefore counts as empty and sends the request through download and thumbnail
        // generation.
        if (jsonFile.length() <= 0 || thumbnailFile.length() <= 0) {
            // This chain ends in an empty Observable, so callback, play and thumbnail display
            // happen here. A request that is no longer valid after loading stops at the filter,
            // and none of them run.
            return Observable.just(r)
                    .flatMap(new DownloadJsonTask(this, (Context) getFirst()))
                    .flatMap(request -> loadThenPlay((DoodleRequest) request))
                    .filter(request -> ((DoodleRequest) request).isValid())
                    .doOnNext(request -> notifyDone((DoodleRequest) request))
                    .doOnNext(request -> playNow((DoodleRequest) request))
                    .doOnNext(request -> reportUsageAfterLoad((DoodleRequest) request))
                    .flatMap(request -> emptyCompletable((DoodleRequest) request))
                    .doOnSubscribe(new ClearImageOnComplete(this, (Context) getFirst(), r));
        }
        // Both files have content: the JSON is read from jsonPath, and an empty result becomes an
        // error. The (request, JSON) pair is cached before the request is emitted. renderJson
        // takes the request from the holder's second slot because this holder is (context,
        // request).
        return Observable.just(new TripleHolder((Context) getFirst(), r))
                .map(holder -> renderJson(holder))
                .map(json -> requireNonEmpty(json))
                .zipWith(Observable.just(r), (json, request) -> pairKey(json, request))
                .compose(NetworkTransformers.ioToMainTransformer())
                .doOnNext(holder -> cacheLoaded(holder))
                .map(holder -> holder.getFirst())
                .doOnError(e -> logLoadFailure(e))
                .doOnSubscribe(new ClearImageOnLoad(this, (Context) getFirst(), r))
                ;
    }

    private void playNow(DoodleRequest r) {
        glide.play(r, false);
    }

    private ObservableSource loadThenPlay(DoodleRequest r) {
        // Reads the JSON from the jsonPath that DownloadJsonTask may have just set and fails on
        // empty content. It then pairs it as (request, JSON), generates a thumbnail if needed,
        // caches the JSON and emits the request.
        return Observable.just(r)
                .map(request -> renderJsonOf(request))
                .map(json -> requireNonEmpty2(json))
                .doOnError(e -> logLoadError(e))
                .compose(NetworkTransformers.ioToMainTransformer())
                .zipWith(Observable.just(r), (json, request) -> wrapWithKey(json, request))
                .flatMap(holder -> generateThumbnail(holder))
                .doOnNext(holder -> cacheThumbnail((TripleHolder) holder))
                .map(holder -> ((TripleHolder) holder).getFirst())
                ;
    }

    private void cacheThumbnail(TripleHolder h) {
        DoodleGlide.getJsonCache(glide).put(((DoodleRequest) h.getFirst()).getKey(), (String) h.getSecond());
    }

    private ObservableSource generateThumbnail(TripleHolder h) {
        File thumbnailFile = new File(((DoodleRequest) h.getFirst()).getThumbnailPath());
        // A thumbnail file that already has content is kept; only an empty or missing one is
        // generated.
        if (thumbnailFile.length() != 0) {
            return Observable.just(h);
        }
        // Zipping with a single holder emits at most once and ignores the loader's Boolean, so the
        // holder passes on whatever it reports. The request's thumbnail path is then set to
        // DoodleLoader's cache file name for the URL.
        return DoodleLoader.loadDoodle((Context) getFirst(),
                ((DoodleRequest) h.getFirst()).getUrl(),
                (String) h.getSecond(),
                ((DoodleRequest) h.getFirst()).getScale())
                .zipWith(Observable.just(h), (o, v) -> keepIfLoaded((Boolean) o, (TripleHolder) v))
                .doOnNext(holder -> fillThumbnailPath((TripleHolder) holder))
                .doOnNext(holder -> logThumbnailOk((TripleHolder) holder))
                .doOnError(e -> logThumbnailFailure((Throwable) e))
                .doOnSubscribe(d -> logThumbnailStart((Disposable) d))
                ;
    }

    private void cacheLoaded(TripleHolder tripleHolder) {
        JsonCache jsonCache = DoodleGlide.getJsonCache(glide);
        jsonCache.put(((DoodleRequest) tripleHolder.getFirst()).getKey(),
                (String) tripleHolder.getSecond());
    }

    static String renderJsonOf(DoodleRequest d) {
        return DoodleLayout.readFile(d.getJsonPath());
    }

    static void notifyDone(DoodleRequest r) {
        if (r.getCallback() != null) {
            r.getCallback().onLoaded();
        }
    }

    static void reportUsage(DoodleRequest r) {
        // Displays the image at the thumbnail path into the request's ImageView at the request's
        // width and height.
        ImageLoader2.Companion.displayImage("", r.getThumbnailPath(), "",
                r.getWidth(), r.getHeight(), r.getImageView(), true);
    }

    static String requireNonEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            // Exceptions.propagate throws the error out of map, so it reaches onError of the
            // surrounding stream, where it is logged.
            throw Exceptions.propagate(new ErrorCodeException("can not load local json file"));
        }
        return string;
    }

    static ObservableSource emptyCompletable(DoodleRequest r) {
        // Ends the download path without an item, so loadDoodleTask's refresh and display steps do
        // not run a second time.
        return Observable.empty();
    }

    static void reportUsageAfterLoad(DoodleRequest r) {
        ImageLoader2.Companion.displayImage("", r.getThumbnailPath(), "",
                r.getWidth(), r.getHeight(), r.getImageView(), true);
    }

    static void logLoadFailure(Throwable e) {
        LogUtil.errorWithThrowable(TAG, "load doodle data fail", e);
    }

    static ObservableSource emptyDataError(DoodleRequest r) {
        return Observable.error(new ErrorCodeException(-105, "invalid doodle data"));
    }

    static TripleHolder wrapWithKey(String json, DoodleRequest r) {
        return new TripleHolder(r, json);
    }

    static void logThumbnailFailure(Throwable e) {
        LogUtil.errorWithThrowable(TAG, "generate doodle thumbnail fail", e);
    }

    static TripleHolder keepIfLoaded(Boolean cached, TripleHolder keyJson) {
        return  keyJson;
    }

    static void logThumbnailOk(TripleHolder h) {
        LogUtil.debug(TAG, "generate doodle thumbnail ok");
    }

    static void fillThumbnailPath(TripleHolder h) {
        ((DoodleRequest) h.getFirst())
                .setThumbnailPath(DoodleLoader.cacheFileName(((DoodleRequest) h.getFirst()).getUrl()));
    }

    static String renderJson(TripleHolder c) {
        return DoodleLayout.readFile(((DoodleRequest) c.getSecond()).getJsonPath());
    }

    static void logThumbnailStart(Disposable d) {
        LogUtil.debug(TAG, "generate doodle thumbnail start");
    }

    static TripleHolder pairKey(String json, DoodleRequest r) {
        return new TripleHolder(r, json);
    }

    static void logLoadError(Throwable e) {
        LogUtil.errorWithThrowable(TAG, "load doodle data fail", e);
    }

    static String requireNonEmpty2(String json) {
        if (TextUtils.isEmpty(json)) {
            throw Exceptions.propagate(new ErrorCodeException("can not load local json file"));
        }
        return json;
    }

}
