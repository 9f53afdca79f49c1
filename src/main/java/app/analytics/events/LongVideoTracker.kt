/*
 * Sends long video click, pay result and result events through EventTracker, and each of the two
 * result events carries the caller's result string.
 */
package app.analytics.events

object LongVideoTracker {
    fun trackLongVideoClick() {
        EventTracker.trackWithPairs("newLongVideo_click")
    }

    fun trackLongVideoPayResult(result: String) {
        EventTracker.trackWithPairs("newLongVideoPay_result", "result", result)
    }

    fun trackLongVideoResult(result: String) {
        EventTracker.trackWithPairs("newLongVideo_result", "result", result)
    }
}
