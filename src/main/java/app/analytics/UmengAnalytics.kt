/*
 * Wraps the Umeng SDK so that nothing is collected before consent. preInit reads the app key from
 * manifest meta-data and the channel, and does no consent check. initIfEnabled runs the real init
 * only once privacy is agreed, and forceInit skips that check. Every tracking and session call is
 * dropped silently until one of these has run.
 */
package app.analytics

import android.content.Context
import app.consent.PrivacyDialogHelper
import app.system.AppUtils
import app.util2.StoreChannel
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

object UmengAnalytics {

    /** 是否已初始化 */
    private var initialized = false

    /**
     * 隐私政策签署时初始化
     */
    fun initIfEnabled(context: Context) {
        if (PrivacyDialogHelper.isPrivacyAgreed()) {
            initSdk(context)
        }
    }

    /**
     * 初始化Sdk
     */
    private fun initSdk(context: Context) {
        UMConfigure.setLogEnabled(false)
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null)
        UMConfigure.setProcessEvent(false)
        // Manual mode means pages are not recorded automatically.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
        // Crash capture stays off.
        MobclickAgent.setCatchUncaughtExceptions(false)
        initialized = true
    }

    /**
     * 强制初始化
     */
    fun forceInit(context: Context) {
        // Skips the consent check; calling it twice runs init again.
        initSdk(context)
    }

    /**
     * 触发事件
     */
    fun trackEvent(context: Context, eventName: String) {
        if (!initialized) {
            return
        }
        MobclickAgent.onEvent(context, eventName)
    }

    /**
     * 触发事件
     */
    fun trackEventWithParams(context: Context, eventName: String, params: Map<String, Any>) {
        if (!initialized) {
            return
        }
        MobclickAgent.onEventObject(context, eventName, params)
    }

    /**
     * 会话暂停
     */
    fun pauseSession(context: Context) {
        if (!initialized) {
            return
        }
        MobclickAgent.onPause(context)
    }

    /**
     * 会话开始
     */
    fun resumeSession(context: Context) {
        if (!initialized) {
            return
        }
        MobclickAgent.onResume(context)
    }

    /**
     * ·预初始化
     */
    fun preInit(context: Context) {
        // Must come before initSdk; UMENG_APPKEY is read from the application's meta-data.
        UMConfigure.preInit(context, AppUtils.getMetaDataString(context, "UMENG_APPKEY"), StoreChannel.getChannel())
    }
}
