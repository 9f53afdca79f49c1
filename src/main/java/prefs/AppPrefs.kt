package prefs

import android.content.Context
import com.zenrimex.cyvabex.JTApp

/** The app's own small flags, kept in its shared preferences. */
object AppPrefs {

  private const val FILE = "app_prefs"
  private const val KEY_STICKER_TIP_SHOWN = "sticker_tip_shown"

  private fun prefs() = JTApp.context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

  /** Whether the one-time tip after sending a sticker has been shown. */
  @JvmStatic
  fun isStickerTipShown(): Boolean = prefs().getBoolean(KEY_STICKER_TIP_SHOWN, false)

  @JvmStatic
  fun markStickerTipShown() {
    prefs().edit().putBoolean(KEY_STICKER_TIP_SHOWN, true).apply()
  }
}
