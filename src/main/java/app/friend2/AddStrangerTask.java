package app.friend2;

import com.zenrimex.cyvabex.friend.ServerFriend;

import app.message.MainRealmHolder;

import account.BuddyRelationRx;
import account.ContextArgTask;
import account.GroupTriple;

import io.realm.Realm;

import java.lang.ref.WeakReference;

import qk.l;
import qk.m_2;

import uk.c_2;

import app.util2.LogUtil;

/**
 * Marks a friend as stranger on the server, then saves the type change locally. It reports true,
 * or false on failure.
 */
public class AddStrangerTask extends ContextArgTask {
    private final int previousType;

    public AddStrangerTask(ServerFriend friend, int previousType) {
        super(friend);
        this.previousType = previousType;
    }

    @Override
    public void a(m_2 emitter) {
        ServerFriend friend = (ServerFriend) getFirst();

        // This starts with an update instead of an add. AddStrangerRetry falls back to an add on
        // error 2007.
        BuddyRelationRx.updateBuddyRelation(friend)
            .K0(new AddStrangerRetry(this, friend))
            .T(ServerFriend::handleRelationOk)
            .G1(l.v0(friend), AddStrangerTask::passThrough)
            .T((f) -> f.syncFromRelation())
            .T((f) -> updateTypeAsync(previousType, f))
            .y0(AddStrangerTask::alwaysTrue)
            .M0(false)
            .T(this::logResult)
            .G1(l.v0(new WeakReference<>(emitter)), AddStrangerTask::pairWithEmitter)
            .T(AddStrangerTask::emitResult)
            .T(AddStrangerTask::emitComplete)
            .U(this::logError)
            .f1();
    }

    public static ServerFriend passThrough(String userId, ServerFriend friend) {
        return friend;
    }

    /**
     * Only the save and the type-change handling are queued. No notice is sent afterwards.
     */
    public static void updateTypeAsync(int oldType, ServerFriend friend) {
        MainRealmHolder.obtainMainRealm()
            .i0((Realm realm)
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

    private void logError(c_2 c) {
        LogUtil.debug("ServerFriendManager", "addAsStranger:" + ((ServerFriend) getFirst()).getUid());
    }

    /**
     * Pairs the result with the weak emitter reference. A collected emitter receives nothing.
     */
    public static GroupTriple pairWithEmitter(Boolean b, WeakReference r) {
        return new GroupTriple(r, b);
    }

    /**
     * The result is dropped when the emitter is gone. emitComplete applies the same check
     * afterwards.
     */
    public static void emitResult(GroupTriple pair) {
        if (((WeakReference) pair.getFirst()).get() != null) {
            ((m_2) ((WeakReference) pair.getFirst()).get()).b((Boolean) pair.getSecond());
        }
    }

    public static void emitComplete(GroupTriple pair) {
        if (((WeakReference) pair.getFirst()).get() != null) {
            ((m_2) ((WeakReference) pair.getFirst()).get()).onComplete();
        }
    }
}
