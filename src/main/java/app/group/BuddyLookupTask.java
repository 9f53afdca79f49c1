/*
 * Observable source for one profile lookup: each subscription queues a PendingRequest holding the
 * uid and its emitter in MessageSender.
 */
package app.group;

import account.ContextArgTask;

import io.reactivex.rxjava3.core.ObservableEmitter;

public class BuddyLookupTask extends ContextArgTask {
    public BuddyLookupTask(String uid) {
        super(uid);
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        MessageSender.postRequest(new MessageSender.PendingRequest((String) getArg(), emitter));
    }
}
