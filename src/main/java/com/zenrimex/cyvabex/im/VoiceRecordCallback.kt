/*
 * Shows a mask over the chat while a voice clip is recorded and sends each recorded file as a new
 * "Voice" call log for the chat's person. onStart adds the mask and onFinish removes it.
 * onProgress builds the log, attaches any pending reply, records an analytics event and hands the
 * file to MessageSender.
 */
package com.zenrimex.cyvabex.im

import app.analytics.events.ImEvents
import app.analytics.events.ImTracker
import app.calllog.playback.FileTransferListener
import app.group.MessageSender
import app.util2.DurationFormatter
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.applyReplyField
import com.zenrimex.cyvabex.helpers.ProHelper
import java.io.File

class VoiceRecordCallback(private val fragment: ChatSupportFragment) : FileTransferListener {
    override fun onStart() {
        ProHelper.getInstance().addIMRecordVoiceMaskView(fragment.requireContext(), fragment.chatBinding.maskContainer, -1)
    }

    override fun onFinish() {
        ProHelper.getInstance().removeIMRecordVoiceMaskView(fragment.chatBinding.maskContainer)
    }

    override fun onProgress(file: File, duration: Long) {
        // onProgress removes the mask too, before building the message.
        ProHelper.getInstance().removeIMRecordVoiceMaskView(fragment.chatBinding.maskContainer)
        val person = fragment.person
        val log = CallLog.createFromPerson(person, "Voice", "")
        val replyCallLog = fragment.chatBinding.bottomActionPanel.replyCallLog
        // The pending reply is copied into the log and then cleared, so the next message is not
        // sent as a reply as well.
        if (replyCallLog != null) {
            log.applyReplyField(replyCallLog)
            fragment.chatBinding.bottomActionPanel.clearReply()
        }
        val trackFrom = fragment.getTrackFromPath()
        val type = ImTracker.getInfoTypeValue(log.getType())
        ImEvents.trackImSendAction(trackFrom, fragment.person, type)
        // The duration passes through DurationFormatter.toSeconds before sending.
        MessageSender.sendRecordedFile(log, file, DurationFormatter.toSeconds(duration), "im")
    }
}
