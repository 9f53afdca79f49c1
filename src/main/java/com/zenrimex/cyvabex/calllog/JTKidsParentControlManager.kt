package com.zenrimex.cyvabex.calllog

import androidx.annotation.Keep
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.model.Person
import app.message.MainRealmHolder
import app.friend2.FriendOps
import app.group.MessageSender
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import app.calllog.CallLogInitializer
import app.group2.RoKidsParentControl
import org.json.JSONObject
import io.reactivex.rxjava3.core.Observable
import notification.NotificationHelper3
import app.util2.LogUtil

object JTKidsParentControlManager {
    @Keep
    enum class JTKidsParentControlFrom {
        Unknown, EditName, ParentPhone, Password, Blocklist, ParentalPasscode, DeleteAccount,
        AddFriends, LiveLocation, KidsTube, ParentAccount, Moment, Logout, ClickLink, Location,
        RemoveParent, BlockParent, ShareGroup, ClickPhone
    }

    data class JTKidsParentControlResponse(val imdnId: String, val allowed: Boolean)

    fun clearUnreadCount(uid: String) {
        /**
         * Every public entry here must be called on the account thread.
         */
        CallLogInitializer.checkAccountThread()
        /**
         * Returns early when no matching friend is found, so nothing is written and no
         * notification is cancelled.
         */
        val friend = MainRealmHolder.obtainMainRealm().where(ServerFriend::class.java)
            .equalTo("uid", uid).greaterThan("kidsParentControlUnreadCount", 0).findFirst() ?: return
        run {
            MainRealmHolder.obtainMainRealm().executeTransactionAsync(
                {
                    // The log read state and the friend unread counter change in one async
                    // transaction. The notification is cancelled only after it commits.
                    it.where(CallLog::class.java).equalTo("uid", uid).equalTo("type", "kidsParentControl")
                        .lessThan("readState", 2)
                        .findAll().setInt("readState", 2)
                    it.where(ServerFriend::class.java).equalTo("uid", uid).findAll()
                        .setInt("kidsParentControlUnreadCount", 0)
                }, Realm.Transaction.OnSuccess {
                cancelNotification(uid)
            })
        }
    }

    fun approveCallLog(callLog: CallLog, allowed: Boolean): Observable<Boolean> {
        CallLogInitializer.checkAccountThread()
        // The JSON is rebuilt from the stored string, so adding "allowed" as "true" or "false"
        // leaves callLog unchanged.
        val userData = JSONObject(callLog.userData)
        userData.put("allowed", allowed.toString())
        val imdnId = callLog.attachment.imdnId
        LogUtil.debug(TAG, "approve($allowed):$imdnId")
        // The local record is updated only after the send reports its result.
        return MessageSender.sendParentalControlKids(Person.fromCallLog(callLog), userData.toString()).doOnNext {
            onApproveResult(allowed, imdnId, it)
        }
    }

    fun saveKidsParentControlLog(realm: Realm, callLog: CallLog) {
        CallLogInitializer.checkAccountThread()
        realm.executeTransaction {
            incrementUnreadCount(realm, callLog, it)
        }
    }

    fun queryKidsParentControlLogs(realm: Realm, uid: String): RealmResults<CallLog> {
        // Newest first, and logId orders entries that share a timestamp. The async results stay
        // empty until loading finishes.
        return realm.where(CallLog::class.java)
            .equalTo("uid", uid).equalTo("type", "kidsParentControl")
            .not().equalTo("state", 113)
            .sort(arrayOf("timestamp", "logId"), arrayOf(Sort.DESCENDING, Sort.DESCENDING))
            .findAllAsync()
    }

    private fun onApproveResult(allowed: Boolean, imdnId: String, success: Boolean) {
        // A failed send leaves the local record untouched. The value is stored as a string to
        // match the sent user data.
        if (success) {
            var realm = MainRealmHolder.obtainMainRealm()
            realm.executeTransactionAsync({
                it.where(RoKidsParentControl::class.java).equalTo("imdnId", imdnId)
                    .notEqualTo("allowed", allowed.toString()).findFirst()?.allowed = allowed.toString()
            }, {
                LogUtil.debug(TAG, "approve($allowed).ok:$imdnId")
            }) {
                LogUtil.errorWithThrowable(TAG, "approve($allowed).fail:$imdnId", it)
            }
        } else {
            LogUtil.error(TAG, "approve($allowed).fail:$imdnId")
        }
    }

    private const val TAG = "JTKidsParentControlManager"

    var currentUid: String? = null

    private fun incrementUnreadCount(realm: Realm, callLog: CallLog, transactionRealm: Realm) {
        // Runs inside the caller's transaction. findOrCreate means the first log from an unknown
        // person still gets counted.
        val friend = FriendOps.findOrCreate(realm, Person.fromCallLog(callLog))
        friend.apply {
            quota += 1
        }
    }

    private fun cancelNotification(uid: String) {
        NotificationHelper3.postSmsNotice(uid)
    }
}
