/*
 * Runs one add-contact request as the body of an Observable.create source, on the same path as the
 * block task. It makes an add-relation call with AddContactRetry as the fallback, applies the
 * reply to the friend copy and saves the copy to the main Realm. The subscriber then gets one
 * Boolean and completion, with false for any failure. The second constructor argument pairs the
 * follow flag with the greeting text, and both are read only after the Realm write commits, to
 * send the chat notice and possibly a friend request.
 */
package app.friend2;

import android.text.TextUtils;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import app.message.MainRealmHolder;

import app.group.MessageSender;

import account.BuddyRelationRx;
import account.ContextArgTask;
import account.GroupTriple;

import io.realm.Realm;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import io.reactivex.rxjava3.disposables.Disposable;

import app.util2.LogUtil;

public class AddContactTask extends ContextArgTask {
    /**
     * Relation type read from Realm before the copy was changed; onRelationTypeChanged compares it
     * with the new type.
     */
    private final int previousType;

    public AddContactTask(ServerFriend friend, GroupTriple followAndGreet, int previousType) {
        super(friend, followAndGreet);
        this.previousType = previousType;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        ServerFriend friend = (ServerFriend) getFirst();

        // zipWith against a one-item source lets only the first reply through and swaps the
        // server's string for the friend copy.
        BuddyRelationRx.addBuddyRelation(friend)
            .onErrorResumeNext((io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.ObservableSource<String>>) new AddContactRetry(this, friend))
            .doOnNext(ServerFriend::handleRelationOk)
            .zipWith(Observable.just(friend), AddContactTask::passThrough)
            .doOnNext((f) -> f.syncFromRelation())
            .doOnNext((f) -> updateTypeAsync(previousType, f))
            .map(AddContactTask::alwaysTrue)
            .onErrorReturnItem(false)
            .doOnNext(this::logResult)
            .zipWith(Observable.just(emitter), AddContactTask::pairWithEmitter)
            .doOnNext(AddContactTask::completeEmitter)
            .doOnSubscribe(this::logError)
            .subscribe();
    }

    public static ServerFriend passThrough(String userId, ServerFriend friend) {
        return friend;
    }

    /**
     * The success callback runs only after the transaction commits, so no notice is sent if the
     * save fails; the subscriber may already have its result by then.
     */
    private void updateTypeAsync(int oldType, ServerFriend friend) {
        MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            (Realm realm) -> saveAndUpdateType(friend, oldType, realm),
            () -> notifyContactAdded(friend));
    }

    public static void saveAndUpdateType(ServerFriend friend, int oldType, Realm realm) {
        realm.copyToRealmOrUpdate(friend);
        FriendOps.onRelationTypeChanged(realm, friend.getUid(), friend.getRelationType(), oldType);
    }

    private void notifyContactAdded(ServerFriend friend) {
        String greet = (String) ((GroupTriple) getSecond()).getSecond();
        MessageSender.sendStrangerNotice(Person.fromServerFriend(friend), greet);
        // A friend request goes out only when follow was true and the relationship isn't "parent";
        // the stranger notice above is sent either way.
        boolean sendVerification = (Boolean) ((GroupTriple) getSecond()).getFirst();
        if (sendVerification && !TextUtils.equals(friend.getRelationship(), "parent")) {
            MessageSender.sendFriendRequest(friend.getUid());
        }
    }

    public static Boolean alwaysTrue(ServerFriend f) {
        return true;
    }

    private void logResult(Boolean b) {
        LogUtil.debug("ServerFriendManager", "addAsContact result:" + ((ServerFriend) getFirst()).getUid() + ", " + b);
    }

    private void logError(Disposable d) {
        LogUtil.debug("ServerFriendManager", "addAsContact:" + ((ServerFriend) getFirst()).getUid());
    }

    public static GroupTriple pairWithEmitter(Boolean b, ObservableEmitter emitter) {
        return new GroupTriple(emitter, b);
    }

    /**
     * The emitter is held directly, so the result and completion are always delivered in this
     * order.
     */
    public static void completeEmitter(GroupTriple pair) {
        ((ObservableEmitter) pair.getFirst()).onNext((Boolean) pair.getSecond());
        ((ObservableEmitter) pair.getFirst()).onComplete();
    }
}
