/*
 * Sends the sensitive-content-control event and its result event, passing type, from and result
 * through unchanged; only the first method has @JvmStatic for Java callers.
 */
package app.analytics.events

/**
 * 敏感内容控制相关事件追踪
 */
object SensitiveContentEvents {

    /** 敏感内容控制事件 */
    @JvmStatic
    fun trackSensitiveContentControl(type: String, from: String) {
        EventTracker.trackWithPairs(
            "newSensitiveContentControl",
            "type", type,
            "from", from
        )
    }

    /** 敏感内容控制结果 */
    fun trackSensitiveContentResult(type: String, from: String, result: String) {
        EventTracker.trackWithPairs(
            "newSensitiveContentControl_result",
            "type", type,
            "from", from,
            "result", result
        )
    }
}
