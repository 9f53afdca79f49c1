/*
 * Sends discount-page and public-account analytics events through EventTracker. Most calls pass an
 * event name followed by alternating key and value strings. trackPublicAccountAction builds a
 * string map instead.
 */
package app.analytics.events

import com.zenrimex.cyvabex.profile.JTProfileManager

object DiscountTracker {
    fun trackDiscountPurchaseClick(activityId: String?) {
        // Reads the sent-message count for the activity from the profile manager first, and sends
        // it as text. A null activityId is passed on unchanged.
        val count: Int = JTProfileManager.getInstance().getActivitySentMessageCount(activityId)
        EventTracker.trackWithPairs("discountPurchaseClick", "activityId", activityId, "count", count.toString())
    }

    fun trackDiscountReceive(activityId: String) {
        EventTracker.trackWithPairs("discountReceive", "activityId", activityId)
    }

    fun onShown() {
        EventTracker.trackWithPairs("newDiscountPage")
    }

    fun onPurchased(count: Int) {
        EventTracker.trackWithPairs("newDiscountPurchase", "count", count.toString())
    }

    fun trackNewDiscountReceive() {
        EventTracker.trackWithPairs("newDiscountReceive")
    }

    fun trackPublicAccountPage(uid: String) {
        EventTracker.trackWithPairs("publicAccountPage", "uid", uid)
    }

    fun trackPublicAccountAction(uid: String, action: String, activityId: String? = null) {
        val map = mutableMapOf<String, String>()
        map.put("uid", uid)
        map.put("action", action)
        // activityId is added only when given, so the event carries two or three keys.
        if (activityId != null) {
            map.put("activityId", activityId)
        }
        // The event receives a read-only copy of the map.
        EventTracker.trackMap("publicAccountPageAction", map.toMap())
    }
}
