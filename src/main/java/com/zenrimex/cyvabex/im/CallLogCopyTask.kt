/*
 * Looks up the call log for each sensitive event inside one Realm transaction, detaches every
 * match with copyFromRealm, and only after the transaction ends passes each copy to
 * MessageSender.sendByType.
 */
package com.zenrimex.cyvabex.im

import app.event.SensitiveCallLogEvent
import app.group.CallLogParentalControl
import app.group.MessageSender
import app.message.RealmRunnable
import com.zenrimex.cyvabex.calllog.CallLog
import io.realm.Realm

class CallLogCopyTask : RealmRunnable<List<SensitiveCallLogEvent>> {
    constructor(param: List<SensitiveCallLogEvent>) : super(param)

    override fun execute(realm: Realm, param: List<SensitiveCallLogEvent>) {
        copyCallLogsInTransaction(realm, param)
    }

    fun copyCallLogsInTransaction(realm: Realm, param: List<SensitiveCallLogEvent>) {
        val logs = ArrayList<CallLog>()
        realm.beginTransaction()
        try {
            param.forEach { event ->
                val realmCallLog = CallLogParentalControl.findCallLog(realm, event.imdnId, 5)
                if (realmCallLog != null) {
                    // Unmanaged copies stay readable after the transaction is closed.
                    val unmanaged = realm.copyFromRealm(realmCallLog)
                    logs.add(unmanaged)
                }
            }
            if (logs.isNotEmpty()) {
                realm.commitTransaction()
            } else {
                realm.cancelTransaction()
            }
        } catch (e: Throwable) {
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
        }
        logs.forEach {
            MessageSender.sendByType(it)
        }
    }
}
