/*
 * Plays one voice message at a time from a call log entry, either straight from a local file URI
 * or after downloading it. A download runs in playSubscription and, on success, posts a
 * PlayRequest to EventBus. The eventSubscription listener set up by the same startPlayTask call
 * turns that request into startPlayback. Both subscriptions are disposed before a different
 * message starts and in reset(). State changes arrive through onStateChanged, which sends receipts
 * for currentImdnId and toggles the call log manager, so currentImdnId must be set before playback
 * starts.
 */
package app.callback

import account.EventBus
import android.net.Uri
import app.calllog.playback.ImChatManager
import app.calllog.playback.ImdnDeliveryMessage
import app.calllog.playback.ImdnReceiptMessage
import app.group2.pickPlayableUrl
import json.JsonParser as JsonHelper
import app.media2.AudioPlayer
import app.media2.PlayerListener
import app.media2.PlayerState
import app.oss.OssUploader
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFileUrl
import com.zenrimex.cyvabex.talkie.TalkieHelper
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

/**
 * 语音消息播放器
 *
 * 流程：
 * - 优先使用本地 uri 播放，否则下载后通过 EventBus.post(PlayRequest) 触发 startPlayback
 * - 下载与播放订阅由 playSubscription / eventSubscription 持有，并在 reset() 中释放
 */
class VoicePlayer : PlayerListener {

    private val player = AudioPlayer()

    var currentImdnId: String = ""
        private set

    var currentUid: String = ""
        private set

    /** 下载完成后用于触发 startPlayback 的事件，由 eventSubscription 统一处理 */
    class PlayRequest(
        val imdnId: String,
        val uid: String,
        val fileUri: Uri,
        val position: Int
    )

    private var playSubscription: Disposable? = null
    private var eventSubscription: Disposable? = null

    init {
        player.addStateListener(this)
    }

    val position: Int
        get() = player.currentPosition

    val duration: Int
        get() = player.duration

    /** 0 while voice messages play on the speaker (music stream), 1 on the earpiece (voice call stream). */
    val playMode: Int
        get() = if (player.streamType == android.media.AudioManager.STREAM_VOICE_CALL) 1 else 0

    /** Voice messages play on the speaker (music stream) or on the earpiece (voice call stream). */
    fun setSpeakerOn(on: Boolean) {
        player.setStreamType(if (on) android.media.AudioManager.STREAM_MUSIC else android.media.AudioManager.STREAM_VOICE_CALL)
    }

    /**
     * A null imdnId never matches, because currentImdnId is a non-null String.
     */
    fun isPlaying(imdnId: String?): Boolean {
        return imdnId == this.currentImdnId && player.state == PlayerState.PLAYING
    }

    /**
     * Pauses rather than stops, so a later play() for the same imdnId finds PAUSE and resumes
     * instead of restarting.
     */
    fun stopPlayer() {
        player.pausePlayback()
    }

    fun play(callLog: CallLog, position: Int?) {
        if (callLog.imdnId == currentImdnId) {
            // For the message already loaded, a paused player resumes and a playing one seeks only
            // when a position is given. Any other state, such as PLAYING with a null position,
            // leaves playback untouched.
            if (player.state == PlayerState.PAUSE || (player.state == PlayerState.PLAYING && position != null)) {
                player.resumePlayback(position)
            } else {
                return
            }
            return
        }

        // 停止当前播放
        disposeSubscriptions()
        // Disposing first keeps a pending download from posting a PlayRequest for the previous
        // message after this one starts.
        player.stopPlayback()

        // 获取音频文件
        val fileUrl = JsonHelper.fromJson(callLog.content, ROFileUrl::class.java)
        val localUri = fileUrl.localUriString
        if (!localUri.isNullOrEmpty()) {
            // The ids are set before startPlayback so state callbacks read this message's id. A
            // nonzero result clears them again, and a null position starts at 0.
            currentImdnId = callLog.imdnId
            currentUid = callLog.uid
            val fileUri = Uri.parse(localUri)
            val result = player.startPlayback(fileUri, position ?: 0)
            if (result != 0) {
                currentImdnId = ""
                currentUid = ""
            }
            return
        }

        // 下载后通过 EventBus 触发 startPlayback
        startPlayTask(fileUrl.pickPlayableUrl(), callLog.uid, callLog.imdnId, position)
    }

    fun reset() {
        disposeSubscriptions()
        player.stopPlayback()
    }

    /**
     * Each field is nulled after dispose, so repeated calls do nothing further.
     */
    fun disposeSubscriptions() {
        eventSubscription?.dispose()
        eventSubscription = null
        playSubscription?.dispose()
        playSubscription = null
    }

    fun startPlayTask(url: String, uid: String, imdnId: String, position: Int?) {
        // 取消之前的任务，保证同一时刻仅一个播放任务
        disposeSubscriptions()

        // 接收下载完成后发出的播放请求
        eventSubscription = EventBus.observe(PlayRequest::class.java).doOnNext {
            // Any PlayRequest posted on the bus reaches this listener until the next
            // disposeSubscriptions call, and it sets the ids before starting just as play() does.
            currentImdnId = it.imdnId
            currentUid = it.uid
            val result = player.startPlayback(it.fileUri, it.position)
            if (result != 0) {
                currentImdnId = ""
                currentUid = ""
            }
        }.subscribe()

        // 下载与后续流程
        playSubscription = Observable.just(true)
            .flatMap {
                // take(1) keeps only the first download result. An error records download state
                // 117 and then ends the inner stream empty, so no PlayRequest is posted and the
                // outer stream does not fail.
                OssUploader.download(url, uid)
                    .take(1)
                    .flatMap { result -> ImChatManager.observeAttach(imdnId, result) }
                    .doOnError { ImChatManager.updateDownloadState(imdnId, 117) }

                    // 把错误转换为正常完成，避免影响父流
                    .onErrorResumeWith(Observable.empty())
                    .doOnSubscribe {
                        // Delivered and state 115 are sent when the download is subscribed.
                        // doFinally then sends undelivered on completion, on a swallowed error or
                        // on disposal alike.
                        ImdnDeliveryMessage.factory.sendDelivered(imdnId)
                        ImChatManager.updateDownloadState(imdnId, 115)
                    }
                    .doFinally { ImdnDeliveryMessage.factory.sendUndelivered(imdnId) }
            }
            .doOnNext { result ->
                val uri = Uri.fromFile(File(result.uri))
                // result.uri is treated as a local file path, and a null position becomes 0.
                EventBus.post(PlayRequest(imdnId, uid, uri, position ?: 0))
            }
            .subscribe()
    }

    override fun onStateChanged(oldState: PlayerState, newState: PlayerState, reason: Int) {
        when (newState) {
            PlayerState.PLAYING -> {
                ImdnReceiptMessage.factory.sendRead(currentImdnId, true)
                ImChatManager.markVoicePlayed(currentImdnId)
            }

            PlayerState.PAUSE -> {
                ImdnReceiptMessage.factory.sendDisplayed(currentImdnId, true, false)
            }

            PlayerState.IDLE -> {
                // The displayed receipt must go out before the ids are cleared, since it reads
                // currentImdnId.
                ImdnReceiptMessage.factory.sendDisplayed(currentImdnId, true, true)
                currentImdnId = ""
                currentUid = ""
                if (reason == 3) {
                    SoundEffects.play(2)
                }
            }
        }
        // The call log manager stays disabled while the player is PLAYING and is re-enabled on the
        // first transition out of that state.
        if (newState == PlayerState.PLAYING) {
            TalkieHelper.getCallLogManager().setEnabled(false)
        } else if (oldState == PlayerState.PLAYING) {
            TalkieHelper.getCallLogManager().setEnabled(true)
        }
    }
}
