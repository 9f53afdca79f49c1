package com.zenrimex.cyvabex.settings.appicon

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import app.config.ConfigManager
import app.icon.JTAppIcon
import account.store.AppSettings
import app.util2.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.R
import com.zenrimex.cyvabex.helpers.ProHelper
import java.util.Locale

/**
 * The app icon choice reached from the appearance settings and the VIP benefits: the icon picker
 * (JTAppIconGuideSupportFragment, here with a way back), its list adapter, and the switch of the
 * launcher entry between the app's activity aliases.
 */
class JTAppIconSupportFragment private constructor() {

    /** The icon choices; the checked one is shown with the selection mark. */
    class JTAppIconAdapter(data: List<JTAppIcon>) :
        BaseQuickAdapter<JTAppIcon, BaseViewHolder>(R.layout.item_app_icon, data.toMutableList()) {

        var checkedPosition: Int = 0
            set(value) {
                val old = field
                field = value
                notifyItemChanged(old)
                notifyItemChanged(value)
            }

        val checkedItem: JTAppIcon get() = getItem(checkedPosition)!!

        override fun convert(helper: BaseViewHolder, item: JTAppIcon) {
            helper.setImageResource(R.id.appIconImage, item.previewIconResId)
                .setVisible(R.id.appIconChecked, helper.layoutPosition == checkedPosition)
                .setVisible(R.id.appIconVip, item.requestVip)
        }
    }

    companion object {
        /** Java callers (the app's config refresh) reach these helpers through this field. */
        @JvmField val companion = this

        /** Manufacturers (lower case) whose launchers can't take another app icon. */
        @JvmStatic
        val excludedManufacturers: List<String>
            get() = ConfigManager.getAppIconUnsupportedManufacturers().map { it.lowercase(Locale.US) }

        /** The picker, opened from a host that can go back to where it was. */
        @JvmStatic
        fun newInstance(@Suppress("UNUSED_PARAMETER") host: Any?): JTAppIconGuideSupportFragment =
            JTAppIconGuideSupportFragment.newInstance(canGoBack = true, from = "settings")

        /**
         * Turns the launcher entry `to` on and `from` off (both activity aliases of the splash
         * screen) and stores the choice. Throws when the package manager refuses.
         */
        @JvmStatic
        fun changeAppIcon(context: Context, from: String, to: String) {
            if (from == to) return
            val pm = context.packageManager
            pm.setComponentEnabledSetting(ComponentName(context, to),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            pm.setComponentEnabledSetting(ComponentName(context, from),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            AppSettings.setAppIconComponent(to)
        }

        /**
         * When this device's manufacturer is in the unsupported list, a chosen icon goes back to
         * the default one.
         */
        @JvmStatic
        fun updateAppIcon(context: Context, unsupportedManufacturers: List<*>) {
            val rom = Build.MANUFACTURER.lowercase(Locale.US)
            if (unsupportedManufacturers.none { it.toString().lowercase(Locale.US) == rom }) return
            val current = AppSettings.getAppIconComponent()
            val default = ProHelper.getInstance().getDefaultAppIconComponent()
            try {
                changeAppIcon(context, current, default)
            } catch (e: RuntimeException) {
                LogUtil.error("JTAppIcon", "reset app icon fail:" + e.message)
            }
        }
    }
}
