/*
 * Keeps a two-level queue of voice-message tasks: outer lists group tasks by relation.uid, and
 * inner lists hold that group's tasks in arrival order. It plays the head of the head group,
 * either as a clip through AudioPlayer from mediaUri or as speech through TtsManager from the
 * task's text. getCurrentTask is always playTasks[0][0]; groups that are pushed aside go to
 * pauseTasks and come back through addTask or playTaskById. Download, player-state, TTS and
 * audio-focus events arrive through the overrides, which advance, pause or suspend the head task.
 * Every change to task.state goes through updateTaskState, which sends receipts and notifies
 * ValueCallback2 listeners.
 */
package app.callback

import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.calllog.playback.ImChatManager
import app.calllog.playback.ImdnReceiptMessage
import app.media2.AudioPlayer
import app.media2.PlayerListener
import app.media2.PlayerState
import app.speech.SpeechReason
import app.speech.SpeechState
import app.speech.TtsManager
import app.speech.VerificationCallback
import app.util2.LogUtil
import com.zenrimex.cyvabex.JTApp
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef

/**
 * 对讲消息连续播放器
 * 管理多个会话/多条消息的播放队列，支持暂停/恢复/清除
 */
internal class TalkieContinuousMediaPlayer : AvatarListener, PlayerListener,
    VerificationCallback, AudioManager.OnAudioFocusChangeListener {

    /**
     * Set to true around each player call made here, so onStateChanged ignores the transitions
     * this class causes itself instead of re-entering pauseTask, resumeTask or the idle handling.
     */
    var suppressCallbacks = false
    // 播放队列：外层按 UID 分组，内层是同一会话内的消息列表
    private val playTasks: MutableList<MutableList<TalkiePlayTask>> = ArrayList()
    // 暂停队列：被插队或挂起的会话
    private val pauseTasks: MutableList<MutableList<TalkiePlayTask>> = ArrayList()
    private var listeners: MutableList<ValueCallback2> = ArrayList()
    /**
     * Bound to the main looper, so the delayed skip after a sound effect and the delayed idle
     * handling both run on the main thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val player: AudioPlayer = AudioPlayer(keepFocusWhenPaused = true)

    // 挂起计数，为 0 时才允许自动播放
    private var suspendCount: Int = 0

    /**
     * The same instance registers as download, player-state, audio-focus and TTS listener, so all
     * four event streams reach the overrides below.
     */
    init {
        DownloadManager.addListener(this)
        player.addStateListener(this)
        player.addFocusListener(this)
        TtsManager.addListener(this)
    }

    /**
     * Precondition: playTasks must not be empty, because removeFirst throws NoSuchElementException
     * on an empty list.
     */
    fun pushCurrentToPause() {
        // 收起当前会话至 pauseTasks
        val currentTask = stopCurrentTask(true)
        // Traces: a clip task is suspended and stays at the head of its group, and the whole group
        // moves to pauseTasks. A playing TTS task in a group of one is removed and its group
        // dropped, so nothing moves. In a group of three, the two remaining tasks move to
        // pauseTasks.
        if (currentTask == null || !hasLocalUri(currentTask) || !clearFinishedPlayList()) {
            pauseTasks.add(playTasks.removeFirst())
        }
        playTask()
    }

    /**
     * Reached only from onStateChanged when the player itself goes from PLAYING to PAUSE. It
     * records the player position into task.progress, so a later resumeTask continues from there;
     * TTS tasks are ignored.
     */
    private fun pauseTask() {
        val task = getCurrentTask() ?: return
        if (hasLocalUri(task)) return
        if (task.state != PlaybackState.PLAYING) {
            LogUtil.debug("JTTalkieContinuousMediaPlayer", "pause task not playing, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), task:$task")
            return
        }
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "pause task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), task:$task")
        suppressCallbacks = true
        player.pausePlayback()
        suppressCallbacks = false
        updateTaskState(task, PlaybackState.PAUSE, getPlayerProgress())
    }

    /**
     * Drops the finished head task, and its group if that empties, then starts whatever is now
     * current; with nothing left the player is not touched.
     */
    fun playNextTask() {
        playTasks.firstOrNull()?.let {
            it.removeFirst()
            if (it.isEmpty()) {
                playTasks.removeFirst()
            }
        }
        if (playTasks.isEmpty()) {
            return
        }
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "play next task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)})")
        playTask()
    }

    /**
     * Returns the current task whether or not playback started, or null when the queue is empty.
     * The checks run in order: TTS, failed download, suspended, not ready, then start.
     */
    private fun playTask(startPosition: Int? = null): TalkiePlayTask? {
        val task = getCurrentTask() ?: return null
        if (hasLocalUri(task)) {
            if (!isReadyToPlay(task)) {
                LogUtil.debug("JTTalkieContinuousMediaPlayer", "play tts task not ready, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), task:$task")
                return task
            }
            LogUtil.debug("JTTalkieContinuousMediaPlayer", "play tts task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), task:$task")
            updateTaskState(task, PlaybackState.PLAYING)
            // imdnId is passed as the utterance id, which is how onVerificationResult matches
            // speech events back to this task.
            TtsManager.speak(JTApp.context, task.text!!, task.imdnId, 3)
            return task
        }
        if (isDownloadFailed(task)) {
            LogUtil.debug("JTTalkieContinuousMediaPlayer", "play task download fail, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), progress:$startPosition, task:$task")
            // The returned value is used as the postDelayed delay in milliseconds, so the skip to
            // the next task happens after the effect.
            val play = SoundEffects.play(1)
            handler.postDelayed({ playNextDelayed(this) }, play.toLong())
            return task
        }
        // Resetting to IDLE lets isReadyToPlay accept a suspended task; its saved progress is kept
        // and used as the start position below.
        if (isSuspended(task)) {
            updateTaskState(task, PlaybackState.IDLE)
        }
        // Typically an IDLE clip task whose mediaUri is still empty; onAvatarLongClick calls
        // playTask again once the download finishes.
        if (!isReadyToPlay(task)) {
            LogUtil.debug("JTTalkieContinuousMediaPlayer", "play task not ready, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), progress:$startPosition, task:$task")
            return task
        }
        suppressCallbacks = true
        val result = player.startPlayback(Uri.parse(task.mediaUri), startPosition ?: task.progress)
        suppressCallbacks = false
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "play task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), result:$result, task:$task")
        // A non-zero result is treated as failure: the task ends with PLAY_ERROR and the queue
        // advances.
        if (result != 0) {
            updateTaskState(task, PlaybackState.END, startPosition, PurchaseResult.PLAY_ERROR)
            playNextTask()
            return task
        }
        updateTaskState(task, PlaybackState.PLAYING, startPosition)
        return task
    }

    fun playTaskById(imdnId: String, startPosition: Int?) {
        // 目标即当前任务时，直接恢复或播放
        getCurrentTask()?.let { currentTask ->
            if (currentTask.imdnId == imdnId) {
                // && binds tighter than ||, so this resumes a paused task, or seeks a playing task
                // when a position is given. A playing task with a null position is left alone.
                if (canResume(currentTask) || currentTask.state == PlaybackState.PLAYING && startPosition != null) {
                    resumeTask(startPosition)
                } else if (currentTask.state != PlaybackState.PLAYING) {
                    playTask(startPosition)
                }
                return
            }
        }
        // 从播放队列中找到目标会话
        var index = playTasks.indexOfFirst { it[0].imdnId == imdnId }
        // Only the first task of each group is matched. The head group was handled above, so a
        // match in playTasks has an index of at least 1.
        val targetTasks = if (index == -1) {
            // 从暂停队列中找
            index = pauseTasks.indexOfFirst { it[0].imdnId == imdnId }
            if (index == -1) null else pauseTasks.removeAt(index)
        } else {
            playTasks.removeAt(index)
        } ?: run { LogUtil.debug("JTTalkieContinuousMediaPlayer", "playTaskContinuously fail, task not found for imdnId:$imdnId"); return }
        // 停止当前任务并将其会话收起到暂停队列，再把目标会话放到队列头部立即播放
        val stoppedTask = stopCurrentTask(true)
        // After the target group is taken out, the head of playTasks is still the interrupted
        // group, unless the target came from pauseTasks and playTasks is now empty.
        if ((stoppedTask == null || !hasLocalUri(stoppedTask) || !clearFinishedPlayList()) && playTasks.isNotEmpty()) {
            pauseTasks.add(playTasks.removeFirst())
        }
        // Inserting at index 0 makes the target group's first task the current task.
        playTasks.add(0, targetTasks)
        playTask()
    }

    fun removeListener(listener: ValueCallback2) {
        listeners.remove(listener)
    }

    /**
     * Removes the head task of the head group and returns true only when that empties the group
     * and drops it. Throws on an empty playTasks because first() is used.
     */
    fun clearFinishedPlayList(): Boolean {
        val activePlayTask = playTasks.first()
        activePlayTask.removeFirst()
        if (activePlayTask.isEmpty()) {
            playTasks.removeFirst()
            return true
        }
        return false
    }

    /**
     * Downloads are cancelled first, even when both queues are already empty.
     */
    fun removeTasks(imdnIdList: List<String>) {
        DownloadManager.cancelTasks(imdnIdList, true)
        if (playTasks.isEmpty() && pauseTasks.isEmpty()) {
            return
        }
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "remove task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), imdnIdList(${imdnIdList.size}):$imdnIdList")
        val removeCurrent = BooleanRef()
        val removeIndex = IntRef()
        val emptyIndex = IntRef()
        // removeFirst=true：在 playTasks 中查找并移除，支持移除当前播放项
        // removeFirst=false：在 pauseTasks 中查找，仅移除暂停中的项
        fun removeMatchingTask(tasksList: MutableList<MutableList<TalkiePlayTask>>, imdnId: String, removeFirst: Boolean): Boolean {
            removeIndex.element = -1
            emptyIndex.element = -1
            // Stops at the first match, so at most one task is removed per imdnId and list.
            run loop@{
                tasksList.forEachIndexed { outerIndex, innerList ->
                    // 匹配同一会话分组中的目标消息
                    removeIndex.element = innerList.indexOfFirst { it.imdnId == imdnId }
                    if (removeIndex.element != -1) {
                        // Only playTasks[0][0] counts as current, which decides whether stopTask
                        // stops the player for a paused task.
                        val isCurrent = removeFirst && outerIndex == 0 && removeIndex.element == 0
                        if (isCurrent && !removeCurrent.element) {
                            removeCurrent.element = true
                        }
                        stopTask(innerList.removeAt(removeIndex.element), isCurrent, false)
                        if (innerList.isEmpty()) {
                            // 该会话分组已无消息，标记后统一删除
                            emptyIndex.element = outerIndex
                        }
                        return@loop
                    }
                }
            }
            // The empty group is removed after the loop has exited, so the outer list is not
            // changed while forEachIndexed walks it.
            if (emptyIndex.element != -1) {
                tasksList.removeAt(emptyIndex.element)
            }
            return removeIndex.element != -1
        }
        // pauseTasks is searched only when the id was not found in playTasks.
        imdnIdList.forEach { imdnId ->
            if (!removeMatchingTask(playTasks, imdnId, true)) {
                removeMatchingTask(pauseTasks, imdnId, false)
            }
        }
        // When the current task was removed, the new head, possibly from the next group, is
        // started if resuming is allowed.
        if (removeCurrent.element && isResumeAllowed()) {
            playTask()
        }
    }

    fun removeTasksByUid(uidList: List<String>) {
        if (playTasks.isEmpty() && pauseTasks.isEmpty()) {
            return
        }
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "remove task by uid, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), uidList(${uidList.size}):$uidList")
        val removeCurrent = BooleanRef()
        val removeIndex = IntRef()
        val imdnIdList = ArrayList<String>()
        // 按 uid 移除整个会话分组，同时收集被移除的 imdnId，用于取消下载任务
        fun removeTaskByUid(tasksList: MutableList<MutableList<TalkiePlayTask>>, uid: String, removeFirst: Boolean): Boolean {
            // Groups are matched by the uid of their first task, and the whole group is removed.
            removeIndex.element = tasksList.indexOfFirst { it[0].relation.uid == uid }
            if (removeIndex.element != -1) {
                val isCurrent = removeFirst && removeIndex.element == 0
                if (isCurrent && !removeCurrent.element) {
                    removeCurrent.element = true
                }
                val tasksList = tasksList.removeAt(removeIndex.element)
                // Only the group's first task can be playing or paused in the player, so only it
                // is stopped; all ids are collected for the download cancel below.
                stopTask(tasksList[0], isCurrent, false)
                tasksList.forEach { imdnIdList.add(it.imdnId) }
            }
            return removeIndex.element != -1
        }
        uidList.forEach { uid ->
            if (!removeTaskByUid(playTasks, uid, true)) {
                removeTaskByUid(pauseTasks, uid, false)
            }
        }
        DownloadManager.cancelTasks(imdnIdList, true)
        if (removeCurrent.element && isResumeAllowed()) {
            playTask()
        }
    }

    fun stopPlayer() {
        player.requestFocus()
    }

    /**
     * Returns true only when a paused clip task was actually resumed. Seeking a clip that is
     * already playing returns false.
     */
    fun resumeTask(startPosition: Int? = null): Boolean {
        val task = getCurrentTask() ?: return false
        if (hasLocalUri(task)) return false
        if (task.state == PlaybackState.PLAYING) {
            if (startPosition != null) {
                player.resumePlayback(startPosition)
            }
            return false
        }
        if (!canResume(task)) {
            LogUtil.debug("JTTalkieContinuousMediaPlayer", "resume task can not resume, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), progress:$startPosition, task:$task")
            return false
        }
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "resume task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), progress:$startPosition, task:$task")
        suppressCallbacks = true
        player.resumePlayback(startPosition ?: task.progress)
        suppressCallbacks = false
        updateTaskState(task, PlaybackState.PLAYING, startPosition)
        return true
    }

    /**
     * A true argument lowers suspendCount and a false one raises it. For example, two false calls
     * give 2; the first true call gives 1 and does nothing, and the second gives 0 and starts a
     * ready or failed-download current task.
     */
    fun setResumeBlocked(blocked: Boolean) {
        if (blocked) {
            suspendCount--
            // 恢复时检测是否有等待播放的任务
            if (isResumeAllowed()) {
                getCurrentTask()?.let { task ->
                    if (isReadyToPlay(task) || isDownloadFailed(task)) {
                        playTask()
                    }
                }
            }
        } else {
            suspendCount++
        }
    }

    /**
     * Returns the task only if it was playing, clip or TTS, and null otherwise. A TTS task that is
     * not playing is left unchanged.
     */
    private fun stopTask(task: TalkiePlayTask, isCurrentTask: Boolean, isSuspend: Boolean): TalkiePlayTask? {
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "stop task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), task:$task, isCurrentTask:$isCurrentTask, isSuspend:$isSuspend")
        if (hasLocalUri(task)) {
            if (task.state == PlaybackState.PLAYING) {
                updateTaskState(task, PlaybackState.END)
                TtsManager.stop(task.imdnId)
            } else {
                return null
            }
            return task
        }
        if (task.state == PlaybackState.PLAYING) {
            suppressCallbacks = true
            // The position is read before stopPlayback, so the saved progress is the point where
            // playback stopped.
            val progress = getPlayerProgress()
            player.stopPlayback()
            suppressCallbacks = false
            // A SUSPEND reason keeps canResume false, so the task later goes through playTask and
            // restarts from its saved progress instead of using resumePlayback.
            if (isSuspend) {
                updateTaskState(task, PlaybackState.PAUSE, progress, PurchaseResult.SUSPEND)
            } else {
                updateTaskState(task, PlaybackState.END, progress)
            }
            return task
        } else if (task.state == PlaybackState.PAUSE) {
            // Only the current task owns the player, so a paused task elsewhere in the queues
            // changes state without stopping playback.
            if (isCurrentTask) {
                suppressCallbacks = true
                player.stopPlayback()
                suppressCallbacks = false
            }
            if (isSuspend) {
                updateTaskState(task, PlaybackState.PAUSE, null, PurchaseResult.SUSPEND)
            } else {
                updateTaskState(task, PlaybackState.END)
            }
        }
        return null
    }

    private fun stopCurrentTask(isSuspend: Boolean): TalkiePlayTask? {
        val task = getCurrentTask() ?: return null
        return stopTask(task, true, isSuspend)
    }

    /**
     * Produces log text such as "[u1 - 3, u2 - 1]", one uid and group size per group.
     */
    private fun describeTasks(list: List<List<TalkiePlayTask>>): String {
        return list.map { it.firstOrNull()?.relation?.uid + " - " + it.size }.toString()
    }

    /**
     * progress (when given) and reason are written even when the state does not change, but
     * receipts and listeners fire only on an actual change. For example, a PAUSE to PAUSE call
     * with SUSPEND only updates the reason.
     */
    private fun updateTaskState(
        task: TalkiePlayTask,
        newState: PlaybackState,
        progress: Int? = null,
        reason: PurchaseResult = PurchaseResult.NONE
    ) {
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "update task state, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), task:$task, newState:$newState, progress:$progress, reason:$reason")
        if (progress != null) {
            task.progress = progress
        }
        // reason defaults to NONE, so any call without a reason clears an earlier SUSPEND or
        // DOWNLOAD_FAIL.
        task.reason = reason
        if (task.state == newState) {
            return
        }
        task.state = newState
        // 同步消息的播放状态
        if (!hasLocalUri(task)) {
            when (newState) {
                PlaybackState.PLAYING -> {
                    ImdnReceiptMessage.sendRead(task.imdnId, true)
                    ImChatManager.markVoicePlayed(task.imdnId)
                }
                PlaybackState.PAUSE -> {
                    ImdnReceiptMessage.sendDisplayed(task.imdnId, true, false)
                }
                PlaybackState.END -> {
                    ImdnReceiptMessage.sendDisplayed(task.imdnId, true, true)
                }
                else -> {}
            }
        }
        listeners.forEach { it.onResult(task) }
    }

    override fun onAvatarClick(downloadTask: DownloadTask) {
    }

    /**
     * Acts on a DownloadTask only once it is terminal. It looks the task up in both queues, stores
     * the uri on success, and otherwise marks the task failed so playTask plays a sound effect and
     * skips it.
     */
    override fun onAvatarLongClick(downloadTask: DownloadTask) {
        if (!isTerminal(downloadTask.state)) return
        val task = findTaskByImdnId(downloadTask.imdnId) ?: return
        if (downloadTask.state == DownloadState.SUCCESS) {
            task.mediaUri = downloadTask.uri
        } else {
            updateTaskState(task, PlaybackState.END, reason = PurchaseResult.DOWNLOAD_FAIL)
        }
        // Playback starts only when the downloaded task is the current one and resuming is
        // allowed.
        if (isResumeAllowed() && task == getCurrentTask()) {
            playTask()
        }
    }

    override fun onVerificationResult(utteranceId: String, oldState: SpeechState, newState: SpeechState, reason: SpeechReason) {
        val task = getCurrentTask() ?: return
        if (task.imdnId != utteranceId) {
            LogUtil.debug("JTTalkieContinuousMediaPlayer", "onSpeechStateChanged skipped, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), utteranceId:$utteranceId, state:$oldState -> $newState, reason:$reason, task:$task")
            return
        }
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "onSpeechStateChanged, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), utteranceId:$utteranceId, state:$oldState -> $newState, reason:$reason, task:$task")
        // When speech returns to IDLE the TTS task ends. With a reason other than NONE the queue
        // advances to the next task; with NONE the finished task is only dropped and nothing new
        // starts.
        if (task.state == PlaybackState.PLAYING && newState == SpeechState.IDLE) {
            stopCurrentTask(false)
            if (reason != SpeechReason.NONE) {
                playNextTask()
            } else {
                clearFinishedPlayList()
            }
        }
    }

    /**
     * Reacts only to player transitions this class did not cause itself. It maps external pause
     * and resume onto the task and hands idle states to resumeAfterIdle.
     */
    override fun onStateChanged(oldState: PlayerState, newState: PlayerState, transitionState: Int) {
        val task = getCurrentTask() ?: return
        if (suppressCallbacks) {
            return
        }
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "onPlayStateChanged, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), state:$oldState -> $newState, reason:$transitionState, task:$task")
        if (oldState == PlayerState.PLAYING && newState == PlayerState.PAUSE) {
            pauseTask()
        } else if (oldState == PlayerState.PAUSE && newState == PlayerState.PLAYING) {
            resumeTask()
        } else if (newState == PlayerState.IDLE) {
            // 空闲后的处理逻辑
            val action = { resumeAfterIdle(transitionState, this) }
            // 原因为 3 时延迟处理
            if (transitionState == 3) {
                // For this transitionState, sound effect 2 plays first, and the idle handling
                // waits for the returned delay in milliseconds.
                val play = SoundEffects.play(2)
                handler.postDelayed({ runAction(action) }, play.toLong())
            } else {
                action()
            }
        }
    }

    fun releasePlayer() {
        player.releaseFocus(true)
    }

    fun getPlayerProgress(): Int {
        return player.currentPosition
    }

    fun getPlayerDuration(): Int {
        return player.duration
    }

    /**
     * Duplicate registrations are ignored, so each listener is notified once per change.
     */
    fun addListener(listener: ValueCallback2) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    /**
     * A new task joins the group with the same uid. A paused group of that uid moves back to the
     * tail of playTasks, not the head. An unknown uid starts a new group at the tail.
     */
    fun addTask(task: TalkiePlayTask) {
        // 新消息加入 playTasks，允许时自动播放
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "add task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)}), canResumePlayByNewMessage:${isResumeAllowed()}, task:$task")
        // 同一 uid 的消息合并到同一个分组中
        var list = playTasks.find { it[0].relation.uid == task.relation.uid }
        if (list == null) {
            list = pauseTasks.find { it[0].relation.uid == task.relation.uid }
            if (list != null) {
                pauseTasks.remove(list)
                playTasks.add(list)
            }
            if (list == null) {
                list = ArrayList()
                playTasks.add(list)
            }
        }
        list.add(task)
        // 不允许自动播放时直接返回
        if (!isResumeAllowed()) {
            return
        }
        // Whatever is current is kicked, not necessarily the new task. For example, a clip paused
        // through the player (reason NONE) is resumed when any new message arrives.
        getCurrentTask()?.let { currentTask ->
            if (isReadyToPlay(currentTask) || isDownloadFailed(currentTask) || isSuspended(currentTask)) {
                playTask()
            } else if (canResume(currentTask)) {
                resumeTask()
            }
        }
    }

    /**
     * Only the first task of each group is checked, unlike findTaskByImdnId, which scans every
     * task.
     */
    fun containsImdnId(imdnId: kotlin.String): kotlin.Boolean {
        return playTasks.any { it[0].imdnId == imdnId }
            || pauseTasks.any { it[0].imdnId == imdnId }
    }

    /**
     * PAUSE with reason NONE is the state pauseTask leaves. A suspended task carries SUSPEND and
     * fails this check.
     */
    private fun canResume(task: TalkiePlayTask): Boolean {
        return task.state == PlaybackState.PAUSE && task.reason == PurchaseResult.NONE
    }

    /**
     * Handles only TTS tasks. Gaining focus starts an IDLE one; losing focus ends a playing one
     * and drops it without starting the next.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        val currentTask = getCurrentTask() ?: return
        if (!hasLocalUri(currentTask)) return
        if (currentTask.state == PlaybackState.IDLE && focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            playTask()
        } else if(currentTask.state == PlaybackState.PLAYING && (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)) {
            stopCurrentTask(false)
            clearFinishedPlayList()
        }
    }

    /**
     * When both queues are already empty, it returns after the download cancel, and
     * TtsManager.shutdown is not called.
     */
    fun clearAll() {
        DownloadManager.cancelTasks(removeTask = true)
        if (playTasks.isEmpty() && pauseTasks.isEmpty()) {
            return
        }
        LogUtil.debug("JTTalkieContinuousMediaPlayer", "clear task, playTasks:(${describeTasks(playTasks)}), pauseTasks:(${describeTasks(pauseTasks)})")
        var isCurrentTask = true
        // Only the first group's head is treated as current, so the player is stopped for at most
        // that task.
        playTasks.forEach { tasks ->
            stopTask(tasks[0], isCurrentTask, false)
            isCurrentTask = false
        }
        playTasks.clear()
        pauseTasks.forEach { tasks ->
            stopTask(tasks[0], false, false)
        }
        pauseTasks.clear()
        TtsManager.shutdown()
    }

    fun isResumeAllowed(): Boolean {
        return suspendCount == 0
    }
    
    fun getCurrentTask(): TalkiePlayTask? {
        return playTasks.firstOrNull()?.firstOrNull()
    }

    // 遍历所有队列（playTasks + pauseTasks）中的消息，按 imdnId 查找目标任务
    fun findTaskByImdnId(imdnId: String): TalkiePlayTask? {
        playTasks.forEach { queue ->
            queue.forEach { item ->
                if (item.imdnId == imdnId) {
                    return item
                }
            }
        }
        pauseTasks.forEach { queue ->
            queue.forEach { item ->
                if (item.imdnId == imdnId) {
                    return item
                }
            }
        }
        return null
    }

    /**
     * Returns the first task of each matching group, playTasks groups before pauseTasks groups.
     */
    fun findTasksByUid(uidList: List<String>): List<TalkiePlayTask> {
        val tasksList = ArrayList<TalkiePlayTask>()
        // 收集 uid 匹配的会话分组的首个任务
        fun collectTasksByUid(uidList: List<String>, tasksList: MutableList<TalkiePlayTask>, tasksList2: List<List<TalkiePlayTask>>) {
            tasksList2.filter { uidList.contains(it[0].relation.uid) }.forEach { tasksList.add(it[0]) }
        }
        collectTasksByUid(uidList, tasksList, playTasks)
        collectTasksByUid(uidList, tasksList, pauseTasks)
        return tasksList
    }

    private fun isDownloadFailed(task: TalkiePlayTask): Boolean {
        return task.state == PlaybackState.END && task.reason == PurchaseResult.DOWNLOAD_FAIL
    }

    // 空闲且有媒体地址或文本时才可播放
    private fun isReadyToPlay(task: TalkiePlayTask): Boolean {
        return task.state == PlaybackState.IDLE && (!task.mediaUri.isNullOrEmpty() || !task.text.isNullOrEmpty())
    }

    /**
     * A task with text is spoken through TtsManager; the others play their clip through player.
     */
    private fun hasLocalUri(task: TalkiePlayTask): Boolean {
        return task.text != null
    }

    private fun isTerminal(state: DownloadState): Boolean {
        return state.isTerminal
    }

    private fun isSuspended(task: TalkiePlayTask): Boolean {
        return task.state == PlaybackState.PAUSE && task.reason == PurchaseResult.SUSPEND
    }

    companion object {
        // 原因为 3 或 4 时结束当前任务并播放下一个，否则挂起当前任务
        private fun resumeAfterIdle(transitionState: Int, playHelper: TalkieContinuousMediaPlayer) {
            val isDestroyed = transitionState == 3 || transitionState == 4
            // For other transitionState values, the task becomes PAUSE with SUSPEND and stays at
            // the head, so a later playTask restarts it from its saved progress.
            playHelper.stopCurrentTask(!isDestroyed)
            if (isDestroyed) {
                playHelper.playNextTask()
            }
        }

        private fun runAction(action: () -> Unit) {
            action.invoke()
        }

        private fun playNextDelayed(playHelper: TalkieContinuousMediaPlayer) {
            playHelper.playNextTask()
        }
    }
}

/**
 * Property-style views over the getters, for callers that read these values as properties.
 */
internal val TalkieContinuousMediaPlayer.currentTask: TalkiePlayTask?
    get() = getCurrentTask()

internal val TalkieContinuousMediaPlayer.playerDuration: Int
    get() = getPlayerDuration()

internal val TalkieContinuousMediaPlayer.playerProgress: Int
    get() = getPlayerProgress()
