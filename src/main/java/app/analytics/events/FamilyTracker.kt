/*
 * Reports family group create, join and request events, taking the from field from the type of the
 * calling activity. The two source helpers check the same two activity classes in the same order
 * and differ only in their fallback: request for creation and share for requests. Request events
 * also count family groups in the main Realm at call time.
 */
package app.analytics.events

import android.app.Activity
import app.group2.GroupSync
import app.message.MainRealmHolder
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity

object FamilyTracker {
    fun trackFamilyCreateClick(activity: Activity) {
        EventTracker.trackWithPairs(
            "newFamilyCreate_click",
            "from", getCreateSource(activity)
        )
    }

    fun trackFamilyCreateResult(activity: Activity, result: String) {
        EventTracker.trackWithPairs(
            "newFamilyCreate_result",
            "from", getCreateSource(activity),
            "result", result
        )
    }

    /**
     * Reports result ok in every case, since only type is a parameter.
     */
    fun trackFamilyJoinResult(type: String) {
        EventTracker.trackWithPairs(
            "newFamilyJoin_result",
            "type", type,
            "result", "ok"
        )
    }

    // "type" carries the number of family groups the user already has.
    fun trackFamilyRequestPage(activity: Activity) {
        val pairs = arrayOf(
            "from", getRequestSource(activity),
            "type", GroupSync.findFamilyGroups(MainRealmHolder.obtainMainRealm()).size.toString()
        )
        EventTracker.trackWithPairs("newFamilyRequest_page", *pairs)
    }

    fun trackFamilyRequestResult(activity: Activity, result: String) {
        // Same pairs as the request page event with result appended; the group count is queried
        // again, not reused.
        val pairs = arrayOf(
            "from", getRequestSource(activity),
            "type", GroupSync.findFamilyGroups(MainRealmHolder.obtainMainRealm()).size.toString(),
            "result", result
        )
        EventTracker.trackWithPairs("newFamilyRequest_result", *pairs)
    }

    /**
     * Example: a MainSupportActivity gives home, a JTSignUpSupportActivity gives signup, and any
     * other activity gives request.
     */
    fun getCreateSource(activity: Activity): String {
        val source: String
        if (activity is MainSupportActivity) {
            source = "home"
        } else if (activity is JTSignUpSupportActivity) {
            source = "signup"
        } else {
            source = "request"
        }
        return source
    }

    fun getRequestSource(activity: Activity): String {
        val source: String
        if (activity is MainSupportActivity) {
            source = "home"
        } else if (activity is JTSignUpSupportActivity) {
            source = "signup"
        } else {
            source = "share"
        }
        return source
    }
}
