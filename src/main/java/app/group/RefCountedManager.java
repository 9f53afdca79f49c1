/*
 * Counts owner ids of a shared resource and signals its transitions. acquire emits START and
 * returns true only for the first owner, and release emits STOP and returns true only when the
 * last owner leaves. Duplicate ids and unknown ids return false and change nothing.
 */
package app.group;

import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.RxLifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

// Reference-counted owner management shared across global managers such as
// orientation, proximity, and media-store synchronization.
public abstract class RefCountedManager {

    public final List<Integer> owners = new CopyOnWriteArrayList<>();
    public final BehaviorSubject eventBus = BehaviorSubject.create();

    /**
     * The BehaviorSubject replays its latest signal, so a stream subscribed while STOP is the
     * latest signal ends at once.
     */
    public LifecycleTransformer stopSignal() {
        return RxLifecycle.bindUntilEvent(eventBus, ListenerAction.STOP);
    }

    public boolean isIdle() {
        return owners.isEmpty();
    }

    public boolean acquire(Integer sourceId) {
        if (this.owners.contains(sourceId)) {
            return false;
        }
        boolean firstOwner = this.owners.add(sourceId) && this.owners.size() == 1;
        if (firstOwner) {
            eventBus.onNext(ListenerAction.START);
        }
        return firstOwner;
    }

    public boolean release(Integer sourceId) {
        // sourceId is an Integer, so remove(Object) is chosen and the id is removed by value, not
        // used as an index.
        boolean lastOwner = this.owners.remove(sourceId) && this.owners.isEmpty();
        if (lastOwner) {
            eventBus.onNext(ListenerAction.STOP);
        }
        return lastOwner;
    }
}
