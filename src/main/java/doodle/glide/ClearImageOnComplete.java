/*
 * Runs when DoodleLoadTask's download path is subscribed. It clears the Glide load on the
 * request's ImageView, then calls the callback's onFinish before any download begins.
 */
package doodle.glide;

import android.content.Context;

import account.ValuePair;

import io.reactivex.rxjava3.disposables.Disposable;

import app.image.GlideHelper;

public class ClearImageOnComplete extends ValuePair {
    private final DoodleLoadTask loadTask;

    public ClearImageOnComplete(DoodleLoadTask loadTask, Context context, DoodleRequest request) {
        super(context, request);
        this.loadTask = loadTask;
    }

    @Override
    public void accept(Object o) {
        clearImageAndFinish((Disposable) o);
    }

    public void clearImageAndFinish(Disposable disposable) {
        GlideHelper.withContext((Context) getFirst()).clear(((DoodleRequest) getSecond()).getImageView());
        // The callback is held weakly and may be null or already collected; in that case only the
        // clearing happens.
        if (((DoodleRequest) getSecond()).getCallback() != null) {
            ((DoodleRequest) getSecond()).getCallback().onFinish();
        }
    }
}
