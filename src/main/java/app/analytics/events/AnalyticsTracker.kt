/*
 * Sends app analytics calls to ActionThrottle and, when the Umeng agent class is present, to
 * UmengAnalytics. umengEnabled is computed once, when the object is first used, so the Umeng
 * branch stays fixed for the process. trackEvent, trackEventWithParams and trackEventJson always
 * reach ActionThrottle, while the session and page hooks reach only UmengAnalytics and do nothing
 * when it is off.
 */
package app.analytics.events

import android.content.Context
import android.os.Bundle
import app.analytics.UmengAnalytics
import com.zenrimex.cyvabex.helpers.JusHelper
import firebase.ActionThrottle

object AnalyticsTracker {
    /**
     * True when JusHelper returns an instance for the MobclickAgent class name.
     */
    val umengEnabled: Boolean = JusHelper.getInstanceForName<Any>("com.umeng.analytics.MobclickAgent") != null

    fun trackEvent(context: Context, eventName: String) {
        ActionThrottle.logEvent(context, eventName, null)
        if (umengEnabled) {
            UmengAnalytics.trackEvent(context, eventName)
        }
    }

    /**
     * The bundle goes to ActionThrottle and the params map goes to UmengAnalytics, so callers must
     * supply each backend's form separately.
     */
    fun trackEventWithParams(context: Context, eventName: String, bundle: Bundle?, params: Map<String, Any>) {
        ActionThrottle.logEvent(context, eventName, bundle)
        if (umengEnabled) {
            UmengAnalytics.trackEventWithParams(context, eventName, params)
        }
    }

    fun trackEventJson(context: Context, eventJson: String) {
        ActionThrottle.logEventJson(context, eventJson)
    }

    fun trackPurchase(context: Context, currency: String, price: Double, bundle: Map<String, String>?) {
    }

    fun trackSessionStart(context: Context) {
        if (umengEnabled) {
            UmengAnalytics.initIfEnabled(context)
        }
    }

    fun trackSessionEnd(context: Context) {
        if (umengEnabled) {
            UmengAnalytics.pauseSession(context)
        }
    }

    fun trackPageStart(context: Context) {
        if (umengEnabled) {
            UmengAnalytics.forceInit(context)
        }
    }

    fun trackPageEnd(context: Context) {
        if (umengEnabled) {
            UmengAnalytics.resumeSession(context)
        }
    }

    fun trackPageResume(context: Context) {
        if (umengEnabled) {
            UmengAnalytics.preInit(context)
        }
    }

    fun setTrackingEnabled(context: Context, enabled: Boolean) {
        ActionThrottle.setCollectionEnabled(context, enabled)
    }

    fun setUserId(context: Context, userId: String) {
        ActionThrottle.setUserId(context, userId)
    }

    // Arguments come in key/value pairs.
    fun trackKeyValues(context: Context, vararg keyValues: String) {
        var i = 0
        val length = keyValues.size - 1
        // length is size minus one, so an empty call skips the loop. ("a","1","b","2") sets a=1
        // and then b=2, while an odd count reaches the last key with no value, and keyValues[i +
        // 1] throws.
        while (i <= length) {
            ActionThrottle.setUserProperty(context, keyValues[i], keyValues[i + 1])
            i += 2
        }
    }
}
