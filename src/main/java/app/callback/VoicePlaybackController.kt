/*
 * Routes voice call-log playback between two players: queue, a continuous player that holds
 * PlayTasks in order, and pending, a single VoicePlayer for logs that are not in the queue.
 * enqueueCallLog builds a PlayTask for each log, and when a voice log has no local file it asks
 * DownloadManager to fetch one. Selection, position and removal calls check pending by imdnId
 * first and then fall back to the queue. Removal keeps both players and DownloadManager in step.
 */
package app.callback

import app.calllog.playback.CallLogCallbacks
import app.callback.PlaybackState as TaskState
import app.callback.TalkiePlayTask as PlayTask
import app.callback.ValueCallback2 as TaskListener
import app.callback.DownloadTask as JTTalkieDownloadTask
import app.group2.pickPlayableUrl
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.isReactionStatusLog
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.talkie.TalkieHelper
import json.JsonParser

class VoicePlaybackController : CallLogCallbacks {

    private val queue = TalkieContinuousMediaPlayer()
    private val pending = VoicePlayer()

    /**
     * Returns the duration from whichever player holds imdnId, or 0 when neither does.
     */
    override fun getIndexOf(imdnId: String): Int {
        return when (imdnId) {
            pending.currentImdnId -> pending.duration
            queue.currentTask?.imdnId -> queue.playerDuration
            else -> 0
        }
    }

    /**
     * Returns the live position for an id that is playing, else the stored progress of a queued
     * task, else 0.
     */
    override fun getLastIndexOf(imdnId: String): Int {
        return when (imdnId) {
            pending.currentImdnId -> pending.position
            queue.currentTask?.imdnId -> queue.playerProgress
            else -> queue.findTaskByImdnId(imdnId)?.progress ?: 0
        }
    }

    override fun isEnabled(): Boolean {
        return true
    }

    fun addListener(listener: TaskListener) {
        queue.addListener(listener)
    }

    override fun clear() {
        // Pauses the queue if it is playing; otherwise stops the single player.
        if (queue.currentTask?.state == TaskState.PLAYING) {
            queue.pushCurrentToPause()
        } else {
            pending.stopPlayer()
        }
    }

    fun clearAll() {
        pending.reset()
        queue.clearAll()
    }

    fun clearQueue() {
        queue.releasePlayer()
    }

    fun enqueueCallLog(callLog: CallLog) {
        val relation = TalkieHelper.getTargetForCall(callLog, false)
        val senderRelation = TalkieHelper.getTargetForCall(callLog, true)
        // Logs that are not Voice, or that are reaction status logs, are queued with summary text
        // and no uri, so no download is started for them.
        if (isPlayableCall(callLog)) {
            queue.addTask(
                PlayTask(
                    imdnId = callLog.imdnId,
                    relation = relation,
                    senderRelation = senderRelation,
                    text = TalkieHelper.getCallSummary(callLog),
                    callLog = callLog
                )
            )
            return
        }

        // A voice log carries a JSON file description in content; its local uri, if present, lets
        // the task play without a download.
        val file = JsonParser.fromJson(callLog.content, ROFileUrl::class.java)
        val uri = file.localUriString
        queue.addTask(
            PlayTask(
                imdnId = callLog.imdnId,
                relation = relation,
                senderRelation = senderRelation,
                uri = uri,
                callLog = callLog
            )
        )
        // With no local file, a download is queued under the same imdnId, and DownloadManager
        // drops a repeat of that id.
        if (uri.isNullOrEmpty()) {
            DownloadManager.enqueue(
                JTTalkieDownloadTask(
                    imdnId = callLog.imdnId,
                    uid = callLog.uid,
                    url = file.pickPlayableUrl()
                )
            )
        }
    }

    fun getCurrentTask(): PlayTask? {
        return queue.currentTask
    }

    fun getTasksByUids(uidList: List<String>): List<PlayTask> {
        return queue.findTasksByUid(uidList)
    }

    fun isPlaying(imdnId: String?): Boolean {
        // pending is checked first. A null or empty id asks about the queue's current task; any
        // other id looks up that task in the queue.
        return if (pending.isPlaying(imdnId)) {
            true
        } else if (imdnId.isNullOrEmpty()) {
            queue.currentTask?.state == TaskState.PLAYING
        } else {
            queue.findTaskByImdnId(imdnId)?.state == TaskState.PLAYING
        }
    }

    private fun isPlayableCall(callLog: CallLog): Boolean {
        return callLog.type != "Voice" || callLog.isReactionStatusLog()
    }

    override fun onItemDeselected(callLog: CallLog, itemId: Int?) {
        val imdnId = callLog.imdnId
        // Ids known to the queue play there after the single player is reset; any other log plays
        // in pending alone.
        if (queue.containsImdnId(imdnId)) {
            pending.reset()
            queue.playTaskById(imdnId, itemId)
        } else {
            pending.play(callLog, itemId)
        }
    }

    override fun onItemSelected(callLog: CallLog, itemId: Int?) {
        // Works as a toggle: it stops or pauses whatever is playing this id, and otherwise starts
        // it through onItemDeselected.
        if (pending.isPlaying(callLog.imdnId)) {
            pending.stopPlayer()
        } else if (queue.findTaskByImdnId(callLog.imdnId)?.state == TaskState.PLAYING) {
            queue.pushCurrentToPause()
        } else {
            onItemDeselected(callLog, itemId)
        }
    }

    fun removeByImdnIds(imdnIdList: List<String>) {
        if (imdnIdList.contains(pending.currentImdnId)) {
            pending.reset()
        }
        queue.removeTasks(imdnIdList)
    }

    fun removeByUids(uidList: List<String>, withPlayingTask: Boolean) {
        // The single player is reset only when withPlayingTask is false and it holds one of the
        // uids; the queue is cleaned either way.
        if (!withPlayingTask && uidList.contains(pending.currentUid)) {
            pending.reset()
        }
        queue.removeTasksByUid(uidList)
    }

    fun removeCallLog(callLog: CallLog) {
        if (pending.currentImdnId == callLog.imdnId) {
            pending.reset()
        }
        // The download is cancelled and dropped from DownloadManager's list, so the same id can be
        // enqueued again.
        DownloadManager.cancelTasks(listOf(callLog.imdnId), true)
        val currentTask = queue.currentTask
        // Only the current queue task is removed; any other queued task stays and has its text
        // refreshed from the call summary.
        if (currentTask != null && currentTask.imdnId == callLog.imdnId) {
            queue.removeTasks(listOf(callLog.imdnId))
        } else {
            queue.findTaskByImdnId(callLog.imdnId)?.text = TalkieHelper.getCallSummary(callLog)
        }
    }

    fun removeListener(listener: TaskListener) {
        queue.removeListener(listener)
    }

    fun reset() {
        queue.stopPlayer()
    }

    /**
     * Off while a recording runs, so no clip starts over it; the queue may play again once it is
     * back on.
     */
    var isUpdatesEnabled: Boolean = true
        set(value) {
            field = value
            setEnabled(value)
        }

    fun setEnabled(enabled: Boolean) {
        // Forwards the value to the queue as its resume-blocked flag; the isUpdatesEnabled setter
        // also ends up here.
        queue.setResumeBlocked(enabled)
    }
}
