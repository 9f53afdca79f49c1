/*
 * Builds a call-log entry for a person, stamped with the server time and a random UUID, and stores
 * it through an asynchronous transaction on the main Realm. The two shorter overloads forward to
 * the full one with defaults: empty content, sequence 0 and no notification.
 */
@file:JvmName("CallLogUtilsKt")

package app.calllog.playback

import app.calllog2.ConversationManager
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.im.ImCallLogDbUtils
import com.zenrimex.cyvabex.model.Person
import io.realm.Realm
import java.util.UUID
import notification.NotificationHelper3 as NotificationHelper
import app.message.MainRealmHolder
import app.calllog.CallLogInitializer
import jd.TimestampSync

fun sendInfo(person: Person, infoType: String) {
    sendInfo(person, infoType, "", 0)
}

fun sendInfo(person: Person, infoType: String, content: String, sequence: Int) {
    sendInfo(person, infoType, content, sequence, false)
}

fun sendInfo(person: Person, infoType: String, content: String, sequence: Int, notify: Boolean) {
    CallLogInitializer.initialize()
    val message = CallLog.create(null, -1, person.uid, person.uri, person.displayName, infoType,
            content, null, TimestampSync.serverTime(), person.uid, person.displayName,
            UUID.randomUUID().toString(), false)
    message.setSequence(sequence)
    if (!notify) {
        // Without notify, the entry is saved with read state 2 instead of the default that
        // CallLog.create leaves.
        message.setReadState(2)
    }
    // sendInfo returns before the write finishes. The notice is posted only from the success
    // callback, so it is never shown for an entry that failed to save.
    MainRealmHolder.obtainMainRealm().executeTransactionAsync(
            { realm: Realm ->
                val savedMessage = ImCallLogDbUtils.addMessage(realm, message)
                // State tips are stored without being added to the conversation.
                if (savedMessage.type != "StateTips") {
                    ConversationManager.saveCallLog(realm, savedMessage)
                }
            },
            Realm.Transaction.OnSuccess {
                if (notify) {
                    NotificationHelper.showCallLogNotice(message)
                }
            }
    )
}
