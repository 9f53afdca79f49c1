/*
 * doOnError consumer in DoodleLoadTask. It forwards the failure to the request's callback, if one
 * is still held, before the error is swallowed.
 */
package doodle.glide;

import account.ValuePair;

public class ErrorHandler extends ValuePair {
    private final DoodleLoadTask loadTask;

    public ErrorHandler(DoodleLoadTask loadTask, DoodleRequest request) {
        super(request);
        this.loadTask = loadTask;
    }

    @Override
    public void accept(Object o) {
        notifyError((Throwable) o);
    }

    public void notifyError(Throwable e) {
        if (((DoodleRequest) getFirst()).getCallback() != null) {
            ((DoodleRequest) getFirst()).getCallback().onError(e);
        }
    }
}
