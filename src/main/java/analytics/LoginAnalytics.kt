package analytics

import app.analytics.events.EventTracker

/**
 * Events of the welcome screen's buttons and of the login and sign-up flows they start.
 */
object LoginAnalytics {

    /**
     * Counts the results sent since the last [reset].
     */
    private var results = 0

    @JvmStatic
    fun trackClick() {
        EventTracker.trackWithPairs("launchClick")
    }

    @JvmStatic
    fun trackSignUp() {
        EventTracker.trackWithPairs("launchSignUpClick")
    }

    @JvmStatic
    fun trackSignUpFlow() {
        EventTracker.trackWithPairs("launchSignUpFlow")
    }

    @JvmStatic
    fun trackResult(result: String) {
        results++
        EventTracker.trackWithPairs("launchResult", "result", result, "step", results.toString())
    }

    @JvmStatic
    fun trackResultCode(code: String) {
        EventTracker.trackWithPairs("launchResultCode", "code", code)
    }

    /**
     * A new flow starts counting its results from one.
     */
    @JvmStatic
    fun reset() {
        results = 0
    }

    // The CyvaBex id login screen's events.

    @JvmStatic
    fun trackPageShow() {
        EventTracker.trackWithPairs("idLogin_page")
    }

    @JvmStatic
    fun trackLoginClick() {
        EventTracker.trackWithPairs("idLogin_click")
    }

    @JvmStatic
    fun trackLoginSucceeded() {
        EventTracker.trackWithPairs("idLogin_result", "result", "ok")
    }

    @JvmStatic
    fun trackLoginFailed(code: Int) {
        EventTracker.trackWithPairs("idLogin_result", "result", "fail", "code", code.toString())
    }

    @JvmStatic
    fun trackKidsProForgotPassword() {
        EventTracker.trackWithPairs("idLogin_forgotPassword", "type", "kidsPro")
    }
}
