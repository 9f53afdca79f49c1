/*
 * Reports the kids-friend control action, page view and result through companion functions, so no
 * instance is needed.
 */
package app.analytics.events

abstract class KidsFriendTracker {
    companion object {
        fun trackKidsFriendControl() {
            EventTracker.trackWithPairs("newKidsFriendControl")
        }

        /**
         * result is sent unchanged as the only parameter.
         */
        fun trackKidsFriendResult(result: String) {
            EventTracker.trackWithPairs("newKidsFriendControl_Result", "result", result)
        }

        fun trackShow() {
            EventTracker.trackWithPairs("newKidsFriendControlPage")
        }
    }
}
