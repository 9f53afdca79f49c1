/*
 * Runs one block request as the body of an Observable.create source. The friend copy passed in is
 * sent with an add-relation call, with AddBlockRetry as the error fallback. The reply is applied
 * to the copy, and the copy is written back to the main Realm asynchronously. The subscriber then
 * gets a single Boolean followed by completion, and any failure along the way becomes false. The
 * emitter is held only through a WeakReference, so nothing is emitted once it has been collected.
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

public class AddBlockTask extends ContextArgTask {
    /**
     * Relation type read from Realm before the copy was changed; onRelationTypeChanged compares it
     * with the new type.
     */
    private final int previousType;

    public AddBlockTask(ServerFriend friend, int previousType) {
        super(friend);
        this.previousType = previousType;
    }

    @Override
    public void subscribe(ObservableEmitter emitter) {
        ServerFriend friend = (ServerFriend) getFirst();

        // zipWith against a one-item source lets only the first reply through and swaps the
        // server's string for the friend copy.
        BuddyRelationRx.addBuddyRelation(friend)
            .onErrorResumeNext((io.reactivex.rxjava3.functions.Function<Throwable, io.reactivex.rxjava3.core.ObservableSource<String>>) new AddBlockRetry(this, friend))
            .doOnNext(ServerFriend::handleRelationOk)
            .zipWith(Observable.just(friend), AddBlockTask::passThrough)
            .doOnNext((f) -> f.syncFromRelation())
            .doOnNext((f) -> updateTypeAsync(previousType, f))
            .map(AddBlockTask::alwaysTrue)
            .onErrorReturnItem(false)
            .doOnNext(this::logResult)
            .zipWith(Observable.just(new WeakReference<>(emitter)), AddBlockTask::pairWithEmitter)
            .doOnNext(AddBlockTask::emitResult)
            .doOnNext(AddBlockTask::emitComplete)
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
        LogUtil.debug("ServerFriendManager", "addAsBlock result:" + ((ServerFriend) getFirst()).getUid() + ", " + b);
    }

    /**
     * Runs from doOnSubscribe, so it logs when the request chain starts, not on failure.
     */
    private void logError(Disposable d) {
        LogUtil.debug("ServerFriendManager", "addAsBlock:" + ((ServerFriend) getFirst()).getUid());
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
