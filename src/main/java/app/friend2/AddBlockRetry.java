/*
 * Error fallback for AddBlockTask's add-relation call: an ErrorCodeException with reason 2008 is
 * answered by an update-relation request for the same friend, and any other error passes on
 * unchanged.
 */
package app.friend2;

import app.errors.ErrorCodeException;

import com.zenrimex.cyvabex.friend.ServerFriend;

import account.BuddyRelationRx;
import account.KeyValuePair;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class AddBlockRetry extends KeyValuePair {

    private final AddBlockTask task;

    public AddBlockRetry(AddBlockTask task, ServerFriend friend) {
        super(friend);
        this.task = task;
    }

    @Override
    public Object apply(Object o) {
        return recoverFromError((Throwable) o);
    }

    public ObservableSource recoverFromError(Throwable t) {
        // A throwable that isn't an ErrorCodeException fails this cast, and RxJava then sends that
        // failure downstream instead.
        int reason = ((ErrorCodeException) t).getReason();
        if (reason == 2008) {
            return BuddyRelationRx.updateBuddyRelation((ServerFriend) getFirst());
        }
        return Observable.error(t);
    }

}
