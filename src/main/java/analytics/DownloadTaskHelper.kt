package analytics

import app.analytics.events.EventTracker

/**
 * Events of the sign-up and account screens: binding a social account, the phone and SMS steps,
 * the password step, and the suggested ids fetched on the name and birthday steps.
 */
object DownloadTaskHelper {

    // Bind a social account

    fun trackShow() = EventTracker.trackWithPairs("bindSocial", "action", "show")

    fun trackClick(type: String) = EventTracker.trackWithPairs("bindSocial", "action", "click", "type", type)

    // Phone number and SMS code

    fun trackEnter(type: String) = EventTracker.trackWithPairs("signUpPhone", "action", "enter", "type", type)

    fun trackSubmit(type: String) = EventTracker.trackWithPairs("signUpPhone", "action", "submit", "type", type)

    fun trackSmsConfirmShown(type: String) =
        EventTracker.trackWithPairs("signUpPhone", "action", "smsConfirmShow", "type", type)

    fun trackSmsConfirmResult(confirmed: Boolean, type: String) =
        EventTracker.trackWithPairs("signUpPhone", "action", if (confirmed) "smsConfirm" else "smsCancel", "type", type)

    fun trackShow(type: String) = EventTracker.trackWithPairs("smsNotReceived", "action", "show", "type", type)

    fun trackSend(type: String) = EventTracker.trackWithPairs("smsNotReceived", "action", "send", "type", type)

    // Password

    fun onShow(from: String) = EventTracker.trackWithPairs("password", "action", "show", "from", from)

    fun onSubmit(from: String) = EventTracker.trackWithPairs("password", "action", "submit", "from", from)

    fun onSuccess(from: String) = EventTracker.trackWithPairs("password", "action", "ok", "from", from)

    fun onFail(from: String, reason: String?) =
        EventTracker.trackWithPairs("password", "action", "fail", "from", from, "reason", reason.orEmpty())

    fun onErrorConfirm(reason: String?) =
        EventTracker.trackWithPairs("password", "action", "errorConfirm", "reason", reason.orEmpty())

    fun onUsernameSignUpStart(agreeAdPush: Boolean) = usernameSignUp("start", agreeAdPush)

    fun onUsernameSignUpSuccess(agreeAdPush: Boolean) = usernameSignUp("ok", agreeAdPush)

    fun onUsernameSignUpFail(agreeAdPush: Boolean) = usernameSignUp("fail", agreeAdPush)

    private fun usernameSignUp(result: String, agreeAdPush: Boolean) =
        EventTracker.trackWithPairs("usernameSignUp", "result", result, "adPush", agreeAdPush.toString())

    // Name and birthday steps, with the suggested ids they fetch

    fun logSubmit() = EventTracker.trackWithPairs("signUpName", "action", "submit")

    /** The birthday step: "auto" (the preset date kept), "custom", or "alert" (the kids app offer). */
    fun logEvent(action: String) = EventTracker.trackWithPairs("signUpBirthday", "action", action)

    fun logGoMarketChoice(goMarket: Boolean) =
        EventTracker.trackWithPairs("signUpBirthday", "action", if (goMarket) "market" else "dismiss")

    fun logLoadingShown() = EventTracker.trackWithPairs("signUpIds", "action", "loading")

    fun trackIdCount(count: Int) = EventTracker.trackWithPairs("signUpIds", "action", "ok", "count", count.toString())

    fun trackTimeout() = EventTracker.trackWithPairs("signUpIds", "action", "timeout")

    fun trackError() = EventTracker.trackWithPairs("signUpIds", "action", "error")
}
