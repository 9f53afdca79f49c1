/*
 * Runs one stranger request as the body of an Observable.create source. Unlike the block and
 * contact tasks, it starts with an update-relation call, and AddStrangerRetry falls back to an add
 * call. The reply is applied to the friend copy, the copy is saved to the main Realm
 * asynchronously, and the subscriber gets one Boolean and completion. Any failure becomes false.
 * The emitter is held through a WeakReference, so nothing is emitted once it has been collected.
 */
package app.friend2;

import com.zenrimex.cyvabex.friend.ServerFriend;

import app.message.MainRealmHolder;

import account.BuddyRelationRx;
import account.ContextArgTask;
import account.GroupTriple;

import io.realm.Realm;

import java.lang.ref.WeakReference;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import io.reactivex.rxjava3.disposables.Disposable;

import app.util2.LogUtil;

public class AddStrangerTask extends ContextArgTask {
    /**
     * Relation type read from Realm before the copy was changed; onRelationTypeChanged compares it
     * with the new type.
     */
    private final int previousType;

    public AddStrangerTask(ServerFriend friend, int previousType) {
        super(friend);
        this.previousType = previousType;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        ServerFriend friend = (ServerFriend) getFirst();

        // zipWith against a one-item source lets only the first reply through and swaps the
        // server's string for the friend copy.
        BuddyRelationRx.updateBuddyRelation(friend)
            .onErrorResumeNext((io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.ObservableSource<String>>) new AddStrangerRetry(this, friend))
            .doOnNext(ServerFriend::handleRelationOk)
            .zipWith(Observable.just(friend), AddStrangerTask::passThrough)
            .doOnNext((f) -> f.syncFromRelation())
            .doOnNext((f) -> updateTypeAsync(previousType, f))
            .map(AddStrangerTask::alwaysTrue)
            .onErrorReturnItem(false)
            .doOnNext(this::logResult)
            .zipWith(Observable.just(new WeakReference<>(emitter)), AddStrangerTask::pairWithEmitter)
            .doOnNext(AddStrangerTask::emitResult)
            .doOnNext(AddStrangerTask::emitComplete)
            .doOnSubscribe(this::logError)
            .subscribe();
    }

    public static ServerFriend passThrough(String userId, ServerFriend friend) {
        return friend;
    }

    /**
     * The write is queued and not awaited, so true can reach the subscriber before the friend is
     * saved.
     */
    public static void updateTypeAsync(int oldType, ServerFriend friend) {
        MainRealmHolder.obtainMainRealm()
            .executeTransactionAsync((Realm realm)
                -> saveAndUpdateType(friend, oldType, realm));
    }

    public static void saveAndUpdateType(ServerFriend friend, int oldType, Realm realm) {
        realm.copyToRealmOrUpdate(friend);
        FriendOps.onRelationTypeChanged(realm, friend.getUid(), friend.getRelationType(), oldType);
    }

    public static Boolean alwaysTrue(ServerFriend f) {
        return true;
    }

    private void logResult(Boolean b) {
        LogUtil.debug("ServerFriendManager", "addAsStranger result:" + ((ServerFriend) getFirst()).getUid() + ", " + b);
    }

    private void logError(Disposable c) {
        LogUtil.debug("ServerFriendManager", "addAsStranger:" + ((ServerFriend) getFirst()).getUid());
    }

    public static GroupTriple pairWithEmitter(Boolean b, WeakReference r) {
        return new GroupTriple(r, b);
    }

    /**
     * Both emit steps re-check the reference, since the emitter may be collected between them.
     */
    public static void emitResult(GroupTriple pair) {
        if (((WeakReference) pair.getFirst()).get() != null) {
            ((ObservableEmitter) ((WeakReference) pair.getFirst()).get()).onNext((Boolean) pair.getSecond());
        }
    }

    public static void emitComplete(GroupTriple pair) {
        if (((WeakReference) pair.getFirst()).get() != null) {
            ((ObservableEmitter) ((WeakReference) pair.getFirst()).get()).onComplete();
        }
    }
}
