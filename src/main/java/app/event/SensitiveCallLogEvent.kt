/*
 * Carries a user id, log id and imdnId; toString prints them under another event name.
 */
package app.event

data class SensitiveCallLogEvent(val uid: String, val logId: Int, val imdnId: String) {
    override fun toString(): String {
        return "JTSendSensitiveCallLogEvent(uid=$uid, logId=$logId, imdnId=$imdnId)"
    }
}
