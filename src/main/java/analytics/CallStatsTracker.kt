package analytics

import app.analytics.events.EventTracker

/**
 * Reports the size of the user's friend list after login.
 */
object CallStatsTracker {

    /**
     * [kidsCount] counts the friends on the kids app (in kids mode, the ones who are not).
     */
    @JvmStatic
    fun trackCallStats(friendCount: Int, kidsCount: Int) {
        EventTracker.trackPairs("friendCount", friendCount.toString(), "kidsFriendCount", kidsCount.toString())
    }
}
