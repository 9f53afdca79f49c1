package app.calllog2

import app.friend2.FriendOps
import app.message.MainRealmHolder
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.model.Person
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

/**
 * The family-mode "SensitivityControl" logs: one list per uid, shown by FamilySensitiveFragment,
 * which marks its uid current while it is visible so that arriving logs count as read.
 */
object SensitivityControlManager {

    /** The name that Java callers read the manager under. */
    @JvmField
    val instance = this

    var currentUid: String? = null

    /** Newest first; logId orders logs that share a timestamp. */
    fun querySensitiveLogs(realm: Realm, uid: String): RealmResults<CallLog> {
        return realm.where(CallLog::class.java)
            .equalTo("uid", uid).equalTo("type", TYPE)
            .sort(arrayOf("timestamp", "logId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
            .findAllAsync()
    }

    fun clearUnreadCount(uid: String) {
        markRead(MainRealmHolder.obtainMainRealm(), uid, TYPE)
    }

    /** An unread log keeps its sender among the friends, so the family screens can list it. */
    fun recordSensitiveCall(realm: Realm, callLog: CallLog) {
        realm.executeTransaction { FriendOps.findOrCreateFriend(it, Person.fromCallLog(callLog)) }
    }

    internal fun markRead(realm: Realm, uid: String, type: String) {
        realm.executeTransaction {
            it.where(CallLog::class.java).equalTo("uid", uid).equalTo("type", type)
                .lessThan("readState", 2).findAll().setInt("readState", 2)
        }
    }

    private const val TYPE = "SensitivityControl"
}
