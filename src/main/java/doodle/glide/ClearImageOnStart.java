/*
 * Runs when DoodleLoadTask's path for a request with an empty key is subscribed. It clears the
 * Glide load on the request's ImageView before the error reaches ErrorHandler, and it calls no
 * callback itself.
 */
package doodle.glide;

import android.content.Context;

import account.ValuePair;

import io.reactivex.rxjava3.disposables.Disposable;

import app.image.GlideHelper;

public class ClearImageOnStart extends ValuePair {
    private final DoodleLoadTask loadTask;

    public ClearImageOnStart(DoodleLoadTask loadTask, Context context, DoodleRequest request) {
        super(context, request);
        this.loadTask = loadTask;
    }

    @Override
    public void accept(Object o) {
        clearImage((Disposable) o);
    }

    public void clearImage(Disposable disposable) {
        GlideHelper.withContext((Context) getFirst()).clear(((DoodleRequest) getSecond()).getImageView());
    }
}
