package app.analytics.events

/**
 * Events of the SMS code steps, per channel ("firebase" or "yunpian"): a code asked for, sent or
 * not sent in a scene, and a code checked with its result. Phone numbers and codes stay out of
 * the events.
 */
object AuthEventLogger {

    @JvmStatic
    fun logSendCode(channel: String, phone: String?, scene: String?) =
        EventTracker.trackWithPairs("authSendCode", "channel", channel, "scene", scene.orEmpty())

    @JvmStatic
    fun logSendCodeSuccess(channel: String, scene: String?) =
        EventTracker.trackWithPairs("authSendCode", "channel", channel, "scene", scene.orEmpty(), "result", "ok")

    @JvmStatic
    fun logSendCodeError(channel: String, error: String?, scene: String?) =
        EventTracker.trackWithPairs("authSendCode", "channel", channel, "scene", scene.orEmpty(), "result", "fail", "error", error.orEmpty())

    @JvmStatic
    fun logVerifyCode(channel: String, phone: String?, code: String?) =
        EventTracker.trackWithPairs("authVerifyCode", "channel", channel)

    @JvmStatic
    fun logVerifyCodeSuccess(channel: String) =
        EventTracker.trackWithPairs("authVerifyCode", "channel", channel, "result", "ok")

    @JvmStatic
    fun logVerifyCodeError(channel: String, error: String?) =
        EventTracker.trackWithPairs("authVerifyCode", "channel", channel, "result", "fail", "error", error.orEmpty())
}
