/*
 * Drives the audio parts for a session, each keyed by its sessionId as the reference-count token.
 * activateSession brings up the audio system, routing, output observer and input in that order,
 * and endSession releases them in reverse. beginSession and stopSession touch only the output
 * observer and input, leaving the audio system and routing held.
 */
package app.audio2

import app.system.MtcDelegate
import com.zenrimex.cyvabex.call.bean.JTCall
import com.zenrimex.cyvabex.conf.bean.ConfInfo
import com.zenrimex.cyvabex.session.JTSession

/**
 * 会话生命周期串联，按会话启停音频系统、路由控制、输出观察与音频输入。
 */
object SessionLifecycle {

    /**
     * 会话激活。
     *
     * @param session  当前会话
     * @param callback 输入启动结果，在主线程回调
     */
    @JvmOverloads
    @JvmStatic
    fun activateSession(
        session: JTSession,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val token = session.sessionId
        // Only calls and conferences can report being in a call; any other session type counts as
        // not in a call.
        val inCall = when (session) {
            is JTCall -> session.isInCall()
            is ConfInfo -> session.isInCall()
            else -> false
        }

        AudioSystem.initialize(token, inCall)

        AudioRouteController.activate(token)

        AudioOutputObserver.INSTANCE.onInitialize(token)
        // notifyResult reposts the success flag to the main thread, whichever thread the input
        // manager reports on.
        AudioInputManager.start(token) { success ->
            notifyResult(callback, success)
        }
    }

    /**
     * 会话停止。
     *
     * @param session 当前会话
     */
    @JvmStatic
    fun stopSession(session: JTSession) {
        val token = session.sessionId
        AudioInputManager.stop(token)
        AudioOutputObserver.INSTANCE.onRelease(token)
    }

    /**
     * 会话开始：启动输出观察与音频输入。
     *
     * @param session 当前会话
     */
    @JvmStatic
    fun beginSession(session: JTSession) {
        val token = session.sessionId
        AudioOutputObserver.INSTANCE.onInitialize(token)
        // No result callback is passed here, so a failed input start goes unreported to the
        // caller.
        AudioInputManager.start(token)
    }

    /**
     * 会话结束。
     *
     * @param session 当前会话
     */
    @JvmStatic
    fun endSession(session: JTSession) {
        val token = session.sessionId
        // Releases in the reverse of activateSession's order: input and output before routing and
        // the audio system.
        AudioInputManager.stop(token)
        AudioOutputObserver.INSTANCE.onRelease(token)
        AudioRouteController.deactivate(token)
        AudioSystem.release(token)
    }

    private fun notifyResult(callback: ((Boolean) -> Unit)?, success: Boolean) {
        MtcDelegate.mainHandler.post { callback?.invoke(success) }
    }
}
