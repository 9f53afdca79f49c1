/*
 * Holds one voice message's playback job. The relations, call log and imdnId are fixed, while uri,
 * text, state, progress and reason stay mutable for callers to update.
 */
package app.callback

import app.group2.GroupRelation
import com.zenrimex.cyvabex.calllog.CallLog

/**
 * 一条语音的播放任务
 */
data class TalkiePlayTask(
    val relation: GroupRelation,
    val senderRelation: GroupRelation,
    val callLog: CallLog,
    val imdnId: String,
    var uri: String? = null,
    var text: String? = null,
    var state: PlaybackState = PlaybackState.IDLE,
    var progress: Int = 0,
    var reason: PurchaseResult = PurchaseResult.NONE,
) {
    /** The clip's local uri, under the name the player queue uses. */
    var mediaUri: String?
        get() = uri
        set(value) { uri = value }

    /**
     * Prints only whether the call log is valid, not the call log itself.
     */
    override fun toString(): String {
        return "JTTalkiePlayTask(relation=$relation, senderRelation=$senderRelation, callLog isValid=${callLog.isValid()}, imdnId='$imdnId', uri=$uri, text='$text', state=$state, progress=$progress, reason=$reason)"
    }
}
