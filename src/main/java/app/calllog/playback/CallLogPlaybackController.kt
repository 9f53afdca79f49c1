/*
 * Plays the audio attached to call-log entries, starting either straight from a local file or
 * after a download. Selection callbacks lead to onItemDeselected, which resumes the current entry,
 * plays a local path, or calls startPlayback. startPlayback downloads the file and posts a
 * PlaybackRequest on the EventBus, which this same controller receives in onRequest to start the
 * player. Player state changes register or release the proximity listener and send receipts.
 * Proximity changes switch the stream type without saving the mode. currentImdnId is shared by all
 * of these to mark the active entry, and is cleared on start failure or IDLE.
 */
package app.calllog.playback

import android.net.Uri
import account.EventBus
import app.group.ProximityManager
import app.group.SessionManager
import app.group2.pickPlayableUrl
import app.media2.AudioPlayer
import app.media2.PlayerListener
import app.media2.PlayerState
import app.oss.OssUploader
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFileUrl
import json.JsonParser
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

/**
 * 通话记录条目的音频播放控制器。
 */
class CallLogPlaybackController : CallLogCallbacks, PlayerListener, ProximityManager.ProximityListener {

    private val player = AudioPlayer(resumeOnFocusGain = false, releaseOnFocusLoss = true)
    /**
     * An empty string means no active entry; isPlayingFor, getIndexOf and getLastIndexOf compare
     * against it.
     */
    private var currentImdnId = ""
    private var pendingSend: Disposable? = null
    private var pendingLoad: Disposable? = null
    /**
     * Saved only by a manual setPlayMode; onChanged reads it to decide whether sensor switching
     * applies.
     */
    private var playMode = 3
    private val listenerId = SessionManager.generateId()

    init {
        player.addStateListener(this)
    }

    /** 当前选中的播放模式。 */
    fun getPlayModeValue(): Int = playMode

    /** 当前是否处于播放状态（且是目标 imdnId）。 */
    fun isPlayingFor(imdnId: String?): Boolean {
        // A null id skips the entry check, so this reports whether anything is playing.
        if (imdnId != null && imdnId != currentImdnId) return false
        return player.state == PlayerState.PLAYING
    }

    /** 设置播放模式。`manual=false` 用于传感器联动（[onChanged]），不保存该模式。 */
    fun setPlayMode(mode: Int, manual: Boolean = true) {
        // With manual=false only the stream type changes, so the saved mode survives sensor
        // toggles.
        if (manual) playMode = mode
        player.setStreamType(mode)
    }

    /** 如果 [imdnId] 为空或是当前播放目标，取消订阅并停止播放。 */
    fun stopIfPlaying(imdnId: String?) {
        if (imdnId == null || imdnId == currentImdnId) {
            // Disposing first stops a pending download from posting a request that would restart
            // playback after the stop.
            releaseCallbacks()
            player.stopPlayback()
        }
    }

    /** 取消事件订阅与下载订阅。 */
    fun releaseCallbacks() {
        pendingSend?.dispose()
        pendingSend = null
        pendingLoad?.dispose()
        pendingLoad = null
    }

    override fun isEnabled(): Boolean = false

    override fun clear() {
        player.pausePlayback()
    }

    /**
     * Acts as a toggle: pauses the entry if it is playing, otherwise resumes or starts it.
     */
    override fun onItemSelected(callLog: CallLog, lastIndex: Int?) {
        if (isPlayingFor(callLog.imdnId)) {
            clear()
        } else {
            onItemDeselected(callLog, lastIndex)
        }
    }

    override fun onItemDeselected(callLog: CallLog, lastIndex: Int?) {
        if (callLog.imdnId == currentImdnId) {
            // && binds tighter than ||, so this resumes when paused, or when playing and a
            // position is supplied.
            if (player.state == PlayerState.PAUSE ||
                player.state == PlayerState.PLAYING && lastIndex != null) {
                player.resumePlayback(lastIndex)
            }
            return
        }

        // A different entry was chosen, so the current one is stopped before loading.
        player.stopPlayback()

        val content = callLog.content
        // The !! throws if the content parses to null.
        val fileUrl = JsonParser.fromJson(content, ROFileUrl::class.java)!!
        val filePath = fileUrl.localUriString
        if (!filePath.isNullOrEmpty()) {
            // fast playback from local file
            releaseCallbacks()
            currentImdnId = callLog.imdnId
            player.setStreamType(playMode)
            // A nonzero error clears currentImdnId, so the entry is not treated as current.
            val err = player.startPlayback(Uri.parse(filePath), lastIndex ?: 0)
            if (err != 0) {
                currentImdnId = ""
            }
            return
        }

        val url = pickPlayableUrl(fileUrl)
        val userId = callLog.uid
        val imdnId = callLog.imdnId

        startPlayback(url, userId, imdnId, lastIndex)
    }

    fun startPlayback(url: String, userId: String, imdnId: String, lastIndex: Int?) {
        releaseCallbacks()

        // Subscribes before the download starts, so the request posted at the end reaches
        // onRequest.
        pendingSend = EventBus.observe(PlaybackRequest::class.java)
            .doOnNext { request ->
                onRequest(request)
            }
            .subscribe()

        pendingLoad = Observable.just(true)
            .flatMap {
                // takeLast(1) keeps only the final download emission. On error the download state
                // is updated and the stream ends quietly without posting. Subscribing starts
                // delivery, and doFinally cancels it either way.
                OssUploader.download(url, userId)
                    .takeLast(1)
                    .flatMap { ossResponse ->
                        ImChatManager.observeAttach(imdnId, ossResponse)
                    }
                    .doOnError {
                        ImChatManager.updateDownloadState(imdnId, 117)
                    }
                    .onErrorResumeWith(Observable.empty())
                    .doOnSubscribe {
                        ImdnDeliveryMessage.factory.deliver(imdnId)
                        ImChatManager.updateDownloadState(imdnId, 115)
                    }
                    .doFinally { ImdnDeliveryMessage.factory.cancelDelivery(imdnId) }
            }
            .doOnNext {
                // The seek position defaults to 0, as it does for local files.
                EventBus.post(PlaybackRequest(imdnId, Uri.fromFile(File(it.uri)), lastIndex ?: 0))
            }
            .subscribe()
    }

    private fun onRequest(request: PlaybackRequest) {
        currentImdnId = request.imdnId
        player.setStreamType(playMode)
        val err = player.startPlayback(request.fileUri, request.seekPosition)
        if (err != 0) {
            currentImdnId = ""
        }
    }

    /**
     * The proximity listener is held only while PLAYING; every other state removes and releases
     * it.
     */
    override fun onStateChanged(oldState: PlayerState, newState: PlayerState, durationMs: Int) {
        if (newState == PlayerState.PLAYING) {
            ProximityManager.getInstance().addListener(this)
            ProximityManager.getInstance().acquire(listenerId)
        } else {
            ProximityManager.getInstance().removeListener(this)
            ProximityManager.getInstance().release(listenerId)
        }

        when (newState) {
            PlayerState.PLAYING -> {
                ImdnReceiptMessage.factory.sendPlaying(currentImdnId, isEnabled())
                ImChatManager.markVoicePlayed(currentImdnId)
            }

            PlayerState.PAUSE -> {
                ImdnReceiptMessage.factory.sendPaused(currentImdnId, isEnabled(), false)
            }

            PlayerState.IDLE -> {
                ImdnReceiptMessage.factory.sendPaused(currentImdnId, isEnabled(), true)
                // Clearing here means a finished entry is started fresh, not resumed, on its next
                // selection.
                currentImdnId = ""
            }
        }
    }

    override fun onChanged(close: Boolean) {
        // 模式为 0 时不随传感器切换
        if (this.playMode == 0) return
        // For example, close=true sets stream type 3 and close=false sets 0, with playMode left
        // unchanged.
        setPlayMode(if (close) 3 else 0, false)
    }

    /**
     * Only the active entry reports the player's duration; every other entry gets 0.
     */
    override fun getIndexOf(imdnId: String): Int =
        if (imdnId == currentImdnId) player.duration else 0

    override fun getLastIndexOf(imdnId: String): Int =
        if (imdnId == currentImdnId) player.currentPosition else 0

    /**
     * Carries the entry id, downloaded file URI and seek position from the download to onRequest.
     */
    class PlaybackRequest(
        val imdnId: String,
        val fileUri: Uri,
        val seekPosition: Int
    )
}
