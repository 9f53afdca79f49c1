/*
 * Sends the two live-location analytics events, renew and update, through EventTracker without
 * extra pairs.
 */
package com.zenrimex.cyvabex.location

import app.analytics.events.EventTracker

abstract class LiveLocationEvents {
    companion object {
        fun logRenew() {
            EventTracker.trackWithPairs("newLiveLocationRenew")
        }

        fun logUpdate() {
            EventTracker.trackWithPairs("newLiveLocationUpdate")
        }
    }
}
