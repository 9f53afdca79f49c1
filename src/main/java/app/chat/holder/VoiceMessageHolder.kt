package app.chat.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.calllog.playback.CallLogPlaybackController
import app.res.ViewIds
import app.util2.DurationFormatter
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.im.view.IMVoiceView
import json.JsonParser
import java.util.concurrent.TimeUnit

/**
 * A voice message: its length on the voice bar, whose button plays it, or stops it while it plays,
 * through the one player of the chat's voice messages.
 */
class VoiceMessageHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : ChatMessageViewHolder(itemView, viewType, fragment, recyclerView) {

    private val voiceView: IMVoiceView? = itemView.findViewById(ViewIds.voice_bar)

    override fun bind(log: CallLog, selectionMode: Boolean) {
        super.bind(log, selectionMode)
        val voiceView = voiceView ?: return
        voiceView.bindChatPlayer(log.imdnId, player)
        // The recording's length is the content's, in seconds (the file URL that
        // MessageSender.sendRecordedFile writes); the bar and its text take milliseconds.
        val length = TimeUnit.SECONDS.toMillis(JsonParser.fromJson(log.content, ROFileUrl::class.java)?.duration ?: 0L)
        voiceView.setDuration(length)
        voiceView.setText(DurationFormatter.format(context, length))
        voiceView.setOnPlayPauseClickListener {
            if (player.isPlayingFor(log.imdnId)) {
                player.onItemDeselected(log, null)
            } else {
                player.onItemSelected(log, null)
            }
        }
    }

    companion object {
        /** The player of the chat's voice messages: one plays at a time. */
        val player: CallLogPlaybackController by lazy { CallLogPlaybackController() }
    }
}
