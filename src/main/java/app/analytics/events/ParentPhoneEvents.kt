/*
 * Sends the parent-phone event with from, and its result event with from and result, passing both
 * values unchanged to EventTracker.trackWithPairs.
 */
package app.analytics.events

/**
 * 家长号码相关事件追踪
 */
object ParentPhoneEvents {

    /** 家长号码事件 */
    fun trackParentPhonePage(from: String) {
        EventTracker.trackWithPairs(
            "newParentPhone",
            "from", from
        )
    }

    /** 家长号码操作结果 */
    fun trackParentPhoneResult(from: String, result: String) {
        EventTracker.trackWithPairs(
            "newParentPhone_result",
            "from", from,
            "result", result
        )
    }
}
