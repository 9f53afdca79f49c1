/*
 * Error fallback for AddStrangerTask's update-relation call: an ErrorCodeException with reason
 * 2007 is answered by an add-relation request for the same friend, and any other error passes on
 * unchanged.
 */
package app.friend2;

import app.errors.ErrorCodeException;

import com.zenrimex.cyvabex.friend.ServerFriend;

import account.BuddyRelationRx;
import account.KeyValuePair;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class AddStrangerRetry extends KeyValuePair {

    private final AddStrangerTask task;

    public AddStrangerRetry(AddStrangerTask task, ServerFriend friend) {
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
        if (reason == 2007) {
            return BuddyRelationRx.addBuddyRelation((ServerFriend) getFirst());
        }
        return Observable.error(t);
    }

}
