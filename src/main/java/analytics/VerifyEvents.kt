package analytics

import app.analytics.events.EventTracker

/**
 * Events of the SMS code step: its opening, the result of a check ("ok", "incorrect" or "fail")
 * and the change of number, each with the step's type and where it was opened from.
 */
object VerifyEvents {

    fun logOpen(type: String, from: String) = EventTracker.trackWithPairs("verifySmsCode", "action", "show", "type", type, "from", from)

    fun logResult(type: String, from: String, result: String) =
        EventTracker.trackWithPairs("verifySmsCode", "action", "result", "type", type, "from", from, "result", result)

    fun logChangeNumber(type: String, from: String) =
        EventTracker.trackWithPairs("verifySmsCode", "action", "changeNumber", "type", type, "from", from)
}
