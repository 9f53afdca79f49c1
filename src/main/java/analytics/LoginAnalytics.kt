package analytics

import app.analytics.events.EventTracker

/**
 * Events of the welcome screen's login and sign-up flows. The flow the user started is sent with
 * its result.
 */
object LoginAnalytics {

    private var flow = ""

    @JvmStatic
    fun trackClick() {
        flow = "login"
        EventTracker.trackWithPairs("launchClick", "flow", flow)
    }

    @JvmStatic
    fun trackSignUp() {
        flow = "signup"
        EventTracker.trackWithPairs("launchClick", "flow", flow)
    }

    @JvmStatic
    fun trackSignUpFlow() {
        EventTracker.trackWithPairs("signUpFlow", "flow", flow)
    }

    @JvmStatic
    fun trackResult(result: String) {
        EventTracker.trackWithPairs("launchResult", "flow", flow, "result", result)
    }

    @JvmStatic
    fun trackResultCode(code: String) {
        EventTracker.trackWithPairs("launchResult", "flow", flow, "code", code)
    }

    @JvmStatic
    fun reset() {
        flow = ""
    }
}
