/*
 * Sends analytics events for posting, deleting, notifying, showing and loading moments through
 * EventTracker, one event per call as alternating key and value strings. Every event carries type
 * "moments". The "from" value comes from one of three sources: the path string looked up with
 * findPathKey against tabPaths or momentPaths, a fixed mapping of the trackFrom name, or a
 * constant. Result events share one event name per flow and tell ok, cancel and fail apart by
 * their result and reason pairs. The two private lists are set up when the object is initialised,
 * before any method can run, so declaring them last is harmless.
 */
package ralsarix

import kotlin.math.ceil
import app.analytics.events.EventTracker
import app.util2.PathNodeResult
import app.util2.PrePageKey
import app.util2.findPathKey
import app.util2.toTrackValue

object RalsaRix {

    // =====================
    // 张贴动态展示
    // =====================
    fun trackPostPage(trackFromPath: String) {
        // The post events all resolve "from" against momentPaths, which holds a single entry
        // reported as "moments".
        EventTracker.trackWithPairs(
            "newMomentsPost_page",
            "from", trackFromPath.findPathKey(momentPaths).toTrackValue(),
            "type", "moments"
        )
    }

    // =====================
    // 张贴动态操作
    // =====================
    fun trackPostAction(trackFromPath: String, action: String) {
        EventTracker.trackWithPairs(
            "newMomentsPost_action",
            "from", trackFromPath.findPathKey(momentPaths).toTrackValue(),
            "action", action,
            "type", "moments"
        )
    }

    // =====================
    // 张贴动态成功
    // =====================
    fun trackPostOk(trackFromPath: String, action: String) {
        // The ok and cancel results repeat the result word as the reason, so only fail events
        // carry a caller-supplied reason.
        EventTracker.trackWithPairs(
            "newMomentsPost_result",
            "from", trackFromPath.findPathKey(momentPaths).toTrackValue(),
            "action", action,
            "result", "ok",
            "reason", "ok",
            "type", "moments"
        )
    }

    // =====================
    // 张贴动态取消
    // =====================
    fun trackPostCancel(trackFromPath: String, action: String) {
        EventTracker.trackWithPairs(
            "newMomentsPost_result",
            "from", trackFromPath.findPathKey(momentPaths).toTrackValue(),
            "action", action,
            "result", "cancel",
            "reason", "cancel",
            "type", "moments"
        )
    }

    // =====================
    // 张贴动态失败
    // =====================
    fun trackPostFail(trackFromPath: String, action: String, reason: String) {
        EventTracker.trackWithPairs(
            "newMomentsPost_result",
            "from", trackFromPath.findPathKey(momentPaths).toTrackValue(),
            "action", action,
            "result", "fail",
            "reason", reason,
            "type", "moments"
        )
    }

    // =====================
    // 删除动态
    // =====================

    // 删除动态
    fun trackDeletePage(trackFrom: String) {
        // Delete events don't do a path lookup. They map the plain trackFrom name through
        // toTrackFromRoot instead.
        EventTracker.trackWithPairs(
            "newMomentsDelete_page",
            "from", toTrackFromRoot(trackFrom),
            "type", "moments"
        )
    }

    fun trackDeleteAction(trackFrom: String, action: String) {
        EventTracker.trackWithPairs(
            "newMomentsDelete_action",
            "from", toTrackFromRoot(trackFrom),
            "action", action,
            "type", "moments"
        )
    }

    private fun toTrackFromRoot(trackFrom: String): String {
        // Only the exact name "momentDetail" maps to "momentsDetail". Any other name, including an
        // empty one, reports "moments".
        return if (trackFrom == "momentDetail") {
            "momentsDetail"
        } else {
            "moments"
        }
    }


    // =====================
    // 动态通知
    // =====================
    fun trackNotificationsPage() {
        // Both notification events report a fixed "moments" origin and take no arguments.
        EventTracker.trackWithPairs(
            "newMomentsNotifications_page",
            "from", "moments",
            "type", "moments"
        )
    }


    fun trackNotificationsAction() {
        EventTracker.trackWithPairs(
            "newMomentsNotifications_action",
            "from", "moments",
            "type", "moments"
        )
    }

    // =====================
    // 动态展示
    // =====================
    fun trackShow(trackFromPath: String, trackFrom: String) {
        // Show and click events resolve "from" against tabPaths, whose six entries give keys such
        // as discover, notifications or cuteTop. They add a steps value derived from trackFrom.
        EventTracker.trackWithPairs(
            "newMoments_page",
            "from", trackFromPath.findPathKey(tabPaths).toTrackValue(),
            "steps", toSteps(trackFrom),
            "type", "moments"
        )
    }

    /**
     * For example, "momentDetail" gives "single", while "momentList" or any other name gives
     * "list".
     */
    private fun toSteps(trackFrom: String) = if (trackFrom == "momentDetail") {
        "single"
    } else {
        "list"
    }

    // =====================
    // 动态操作
    // =====================
    fun trackClick(trackFromPath: String, trackFrom: String, action: String) {
        EventTracker.trackWithPairs(
            "newMoments_action",
            "from", trackFromPath.findPathKey(tabPaths).toTrackValue(),
            "steps", toSteps(trackFrom),
            "action", action,
            "type", "moments"
        )
    }

    // =====================
    // 动态加载时长
    // =====================

    // 开始加载
    fun trackLoad(trackFromPath: String, trackFrom: String?) {
        // When trackFrom is not null it is sent as is, and the path lookup is skipped.
        EventTracker.trackWithPairs(
            "newMomentsLoad",
            "from", if (trackFrom == null) trackFromPath.findPathKey(tabPaths).toTrackValue() else trackFrom,
            "type", "moments"
        )
    }

    // 加载成功
    fun trackRefreshSuccess(duration: Long, count: Int, trackFromPath: String, trackFrom: String?) {
        // The duration is divided by 1000 and rounded up, so 1500 gives "2", 1000 gives "1", 1001
        // gives "2" and 0 gives "0".
        val value = ceil(duration / 1_000f).toInt().toString()
        EventTracker.trackWithPairs(
            "newMomentsLoad_result",
            "from", if (trackFrom == null) trackFromPath.findPathKey(tabPaths).toTrackValue() else trackFrom,
            "duration", value,
            "count", count.toString(),
            "result", "ok",
            "reason", "ok",
            "type", "moments"
        )
    }

    // 加载失败
    fun trackRefreshFailure(duration: Long, count: Int, reason: String, trackFromPath: String, trackFrom: String?) {
        // The rounding works the same way as for success, and reason is passed through unchanged.
        val value = ceil(duration / 1_000f).toInt().toString()
        EventTracker.trackWithPairs(
            "newMomentsLoad_result",
            "from", if (trackFrom == null) trackFromPath.findPathKey(tabPaths).toTrackValue() else trackFrom,
            "duration", value,
            "count", count.toString(),
            "result", "fail",
            "reason", reason,
            "type", "moments"
        )
    }

    // 加载取消
    fun trackRefreshFinish(duration: Long, count: Int, trackFromPath: String, trackFrom: String?) {
        // Despite the name, this reports a cancelled load. It uses the same rounding and "from"
        // choice as the other load results.
        val value = ceil(duration / 1_000f).toInt().toString()
        EventTracker.trackWithPairs(
            "newMomentsLoad_result",
            "from", if (trackFrom == null) trackFromPath.findPathKey(tabPaths).toTrackValue() else trackFrom,
            "duration", value,
            "count", count.toString(),
            "result", "cancel",
            "reason", "cancel",
            "type", "moments"
        )
    }

    /** 日志来源 */
    private val tabPaths = listOf(
        PathNodeResult("discover", listOf(PrePageKey(1, "discover"))),
        PathNodeResult("sysmsg", listOf(PrePageKey(1, "splash"))),
        PathNodeResult("notifications", listOf(PrePageKey(1, "momentLog"))),
        PathNodeResult("momentsDetail", listOf(PrePageKey(1, "momentDetail"))),
        PathNodeResult("guide", listOf(PrePageKey(1, "main"))),
        PathNodeResult("cuteTop", listOf(PrePageKey(1, "cute")))
    )

    /** 日志来源 */
    private val momentPaths = listOf(
        PathNodeResult("moments", listOf(PrePageKey(1, "momentList")))
    )
}
