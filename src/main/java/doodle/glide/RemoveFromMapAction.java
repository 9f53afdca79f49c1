/*
 * doFinally action for DoodleLoadTask. When a request's chain completes, fails or is disposed, it
 * removes the entry for that request's layout from DoodleGlide's requests map, and skips this if
 * the layout has been collected.
 */
package doodle.glide;

import account.TwoValueHolder;

public class RemoveFromMapAction extends TwoValueHolder {
    private final DoodleLoadTask loadTask;

    public RemoveFromMapAction(DoodleLoadTask loadTask, DoodleRequest request) {
        super(request);
        this.loadTask = loadTask;
    }

    /** The request this action was made for. */
    public Object getValue() {
        return getFirst();
    }

    @Override
    public void run() {
        if (((DoodleRequest) getValue()).getLayout() != null) {
            DoodleGlide.getRequests(loadTask.glide)
                    .remove(((DoodleRequest) getValue()).getLayout());
        }
    }
}
