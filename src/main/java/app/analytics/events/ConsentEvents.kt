package app.analytics.events

/**
 * Events of the ad-consent request.
 */
object ConsentEvents {

    fun onRequestConsentInfoUpdate() {
        EventTracker.trackEvent("consentInfoUpdate")
    }
}
