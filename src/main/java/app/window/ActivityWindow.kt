@file:JvmName("ActivityWindowKt")

package app.window

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge as enableActivityEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import recyclerview.insets.SystemBarsController

/**
 * The system bars of an activity's window.
 */

/**
 * The content draws behind the system bars; the screens pad themselves by the insets.
 */
fun enableEdgeToEdge(activity: Activity) {
    if (activity is ComponentActivity) {
        activity.enableActivityEdgeToEdge()
    } else {
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
    }
}

fun getWindowController(activity: Activity): SystemBarsController = SystemBarsController(activity.window)

/**
 * Dark status bar icons when [light] (for a light background), light icons otherwise.
 */
fun setLightStatusBars(activity: Activity, light: Boolean) {
    insets(activity).isAppearanceLightStatusBars = light
}

fun hideNavigationBar(activity: Activity) = hide(activity, WindowInsetsCompat.Type.navigationBars())

fun hideStatusBar(activity: Activity) = hide(activity, WindowInsetsCompat.Type.statusBars())

fun hideSystemBars(activity: Activity) = hide(activity, WindowInsetsCompat.Type.systemBars())

fun showStatusBar(activity: Activity) {
    insets(activity).show(WindowInsetsCompat.Type.statusBars())
}

/**
 * A hidden bar comes back for a while when the user swipes from the screen's edge.
 */
private fun hide(activity: Activity, types: Int) {
    insets(activity).apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(types)
    }
}

private fun insets(activity: Activity) = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
