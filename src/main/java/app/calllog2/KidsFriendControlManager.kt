package app.calllog2

import app.friend2.FriendOps
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.model.Person
import app.message.MainRealmHolder
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.util.ArrayDeque

/**
 * The family-mode "kidsFriendControl" logs, and the queue of friends that a parent allowed: they
 * are added as contacts one at a time, in arrival order.
 */
object KidsFriendControlManager {

    /** The name that Java callers read the manager under. */
    @JvmField
    val instance = this

    var currentUid: String? = null

    private val queue = ArrayDeque<Person>()
    private val running = CompositeDisposable()
    private var busy = false

    /** Newest first; logId orders logs that share a timestamp. */
    fun queryKidsLogs(realm: Realm, uid: String): RealmResults<CallLog> {
        return realm.where(CallLog::class.java)
            .equalTo("uid", uid).equalTo("type", TYPE)
            .sort(arrayOf("timestamp", "logId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
            .findAllAsync()
    }

    fun clearKidsUnreadCount(uid: String) {
        SensitivityControlManager.markRead(MainRealmHolder.obtainMainRealm(), uid, TYPE)
    }

    /** An unread log keeps its sender among the friends, so the family screens can list it. */
    fun recordKidsCall(realm: Realm, callLog: CallLog) {
        realm.executeTransaction { FriendOps.findOrCreateFriend(it, Person.fromCallLog(callLog)) }
    }

    /** Queues an allowed friend; the next add starts when none is running. */
    fun enqueueRequest(person: Person) {
        queue.offer(person)
        runNext()
    }

    /** Drops the friends not yet added and stops the add that is running (on logout). */
    fun clearQueue() {
        queue.clear()
        running.clear()
        busy = false
    }

    private fun runNext() {
        if (busy) return
        val person = queue.poll() ?: return
        busy = true
        running.add(
            FriendOps.addAsContact(person, false, "")
                .doFinally { busy = false; runNext() }
                .subscribe({}, {})
        )
    }

    private const val TYPE = "kidsFriendControl"
}
