/*
 * Maps headset-hook and media-stop key presses onto the current call, conference or walkie-talkie
 * target, checked in that order with only the first one present being acted on. A hook press more
 * than 600 ms after the previous one answers at once. A press within 600 ms posts a delayed check
 * that hangs up if no later press has arrived by then, so a double press answers and then
 * terminates. The time of the last hook press lives in the companion and is shared between
 * handleKeyEvent and ClickTimeoutRunnable.
 */
package com.zenrimex.cyvabex.media

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import androidx.core.content.IntentCompat
import app.group.CallController
import app.group.ConfManager
import app.group.SessionManager
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.call.bean.JTCall
import com.zenrimex.cyvabex.conf.bean.ConfInfo
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.talkie.TalkieHelper
import app.media2.AudioRecorder
import app.media2.RecordState
import app.res.StringIds
import app.util2.LogUtil
import app.util2.MessageUtils

class JTMediaButtonReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_MEDIA_BUTTON != intent.action) return
        val event = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
        LogUtil.debug(TAG, "onReceive:$event")
        // Ordered broadcasts are aborted only for keys this class recognises, so other receivers
        // still get every other key.
        if (handleKeyEvent(event) && isOrderedBroadcast) abortBroadcast()
    }

    companion object {

        private const val TAG = "JTMediaButtonReceiver"
        private const val ACTION_ANSWER = "com.zenrimex.cyvabex.ACTION_ANSWER"
        private const val ACTION_TERM = "com.zenrimex.cyvabex.ACTION_TERM"
        /**
         * Uptime of the last hook ACTION_DOWN; a pending ClickTimeoutRunnable compares against it
         * to learn whether another press came later.
         */
        private var lastKeyTime = 0L

        fun handleKeyEvent(event: KeyEvent?): Boolean {
            event ?: return false
            val eventAction = event.action
            // Every hook or stop event returns true, including ACTION_UP events that dispatch
            // nothing; any other key returns false and is left to other receivers.
            val action = when (event.keyCode) {
                KeyEvent.KEYCODE_HEADSETHOOK -> {
                    if (eventAction == KeyEvent.ACTION_DOWN) {
                        val currentTime = SystemClock.uptimeMillis()
                        // Example: a press at 1000 answers; a press at 1400 posts a check for 2000
                        // that hangs up if lastKeyTime is still 1400. A third press at 1800 makes
                        // the first check return and posts another one for 2400.
                        if (currentTime - lastKeyTime < 600) {
                            // 多击
                            Handler(Looper.myLooper()!!).postDelayed(ClickTimeoutRunnable(currentTime), 600)
                            null
                        } else {
                            // 单击
                            ACTION_ANSWER
                        }.also { lastKeyTime = currentTime }
                    } else null
                }

                KeyEvent.KEYCODE_MEDIA_STOP -> if (eventAction == KeyEvent.ACTION_DOWN) ACTION_TERM else null
                else -> return false
            }
            dispatchAction(action)
            return true
        }

        /**
         * Any non-null action other than ACTION_TERM is handled as an answer.
         */
        private fun dispatchAction(action: String?) {
            if (action == null) return
            if (action == ACTION_TERM) {
                handleHangUp()
            } else {
                handleAnswer()
            }
        }

        private class ClickTimeoutRunnable(private val pressTime: Long) : Runnable {

            override fun run() {
                pressCount++
                if (pressTime != lastKeyTime) return

                pressCount = 0
                dispatchAction(ACTION_TERM)
            }

            companion object {
                private var pressCount = 0
            }
        }

        /**
         * A call is acted on only when JTCall.isLowCode accepts its state and it is a video
         * session; a conference only when its state is closed. Otherwise the method returns
         * without falling through to the talkie branch.
         */
        private fun handleAnswer() {
            val call = CallController.getInstance().getCurrentCall()
            if (call != null) {
                if (JTCall.isLowCode(call.getCallState()) && call.isVideoSession()) {
                    JTCall.hangUp(JTApp.context, call.getServerCallId())
                    SessionManager.prepareSession(call)
                }
                return
            }

            val conf = ConfManager.getInstance().getCurrentConf()
            if (conf != null) {
                if (ConfInfo.isClosedState(conf.getInfoState())) {
                    ConfInfo.postCancelNotification(JTApp.context, conf.getConfNumber())
                    SessionManager.prepareSession(conf)
                }
                return
            }

            val activeTalkieTarget = TalkieHelper.activeTarget ?: return
            // Recording that did not come from the talkie blocks the button. Otherwise the press
            // ends an existing call to the active target, shows an error if talkie is disabled, or
            // starts a talkie recording.
            if (!AudioRecorder.isFromTalkie() && AudioRecorder.getState() == RecordState.RECORDING) {
                MessageUtils.showErrorMessage(StringIds.talkie_unavailable)
            } else {
                val callStates = TalkieHelper.getCallStates()
                if (callStates[activeTalkieTarget.uid] != null) {
                    val person = Person.create(activeTalkieTarget)
                    TalkieHelper.hangUpCall(person, "talkie.earphone")
                } else if (!TalkieHelper.enabled) {
                    MessageUtils.showErrorMessage(StringIds.talkie_unavailable)
                } else {
                    AudioRecorder.startRecording(true)
                }
            }
        }

        /**
         * Mirrors handleAnswer's order: a call is hung up only in a state that JTCall.isLowCode
         * accepts, a conference is left only while active, and the talkie target's call is
         * dismissed otherwise.
         */
        private fun handleHangUp() {
            val call = CallController.getInstance().getCurrentCall()
            if (call != null) {
                if (JTCall.isLowCode(call.getCallState())) CallController.getInstance().hangUp(call, 1002, "self")
                return
            }

            val conf = ConfManager.getInstance().getCurrentConf()
            if (conf != null) {
                if (ConfInfo.isActiveState(conf.getInfoState())) ConfManager.getInstance().leaveConf(conf)
                return
            }

            val activeTalkieTarget = TalkieHelper.activeTarget ?: return
            TalkieHelper.dismissCall(activeTalkieTarget.uid)
        }
    }
}
