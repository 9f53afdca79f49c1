/*
 * Runs the app's startup sequence through androidx App Startup. create hands the Context to
 * initAll, which calls every setup step one after another, on the calling thread, in the written
 * order. dependencies returns an empty list, so this initializer waits on no other Initializer.
 */
package com.zenrimex.cyvabex

import account.store.AppSettings
import androidx.startup.Initializer
import android.app.Application
import android.content.Context
import app.ads.consent.AdsConsent
import app.analytics.events.AnalyticsTracker
import app.config.ConfigManager
import notification.NotificationHelper2
import app.push2.PushNotifyHelper
import app.system.MtcDelegate
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.StoreChannel
import com.zenrimex.cyvabex.emoji.EmojiData
import io.realm.Realm

class JTSyncInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        initAll(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()


    fun initAll(context: Context) {
        initCredential(context)
        AppSettings.init(context)
        Realm.init(context)
        MtcDelegate.initLogging(context)
        StoreChannel.initChannel(context)
        LogUtil.initLogger(context)
        PushNotifyHelper.start()
        AdsConsent.initIfAllowed(context)
        crashlog.Logger.initIfNeeded(context)
        NotificationHelper2.initChannels(context)
        EmojiData.init(context)
        // The cast requires context to be an Application instance. Any other Context type throws
        // ClassCastException here, and the remaining steps do not run.
        MessageUtils.init(context as Application)
        AnalyticsTracker.trackPageResume(context)
        ConfigManager.resetConfig()
        AnalyticsTracker.trackSessionStart(context)
    }

    fun initCredential(context: Context) {
        sCredential = CredentialHolder.getCredential()
    }

    companion object {
    }

}
