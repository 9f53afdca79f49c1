package analytics

import app.analytics.events.EventTracker

/** Events of the invite-info dialog (InviteInfoFragment): its showing, and how it was left. */
object InviteInfoTracking {

    @JvmStatic
    fun trackShow() {
        EventTracker.trackWithPairs("inviteInfoShow")
    }

    /** "add", "detail" or "cancel". */
    @JvmStatic
    fun trackAction(action: String) {
        EventTracker.trackWithPairs("inviteInfoAction", "action", action)
    }
}
