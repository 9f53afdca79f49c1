/*
 * Kotlin extension functions on Window that show or hide the keyboard and system bars and set
 * light bar appearance. Each one gets a WindowInsetsControllerCompat for the window's decor view
 * from WindowCompat on every call, so no state is kept between calls.
 */
package recyclerview.insets

import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

val Window.insetsController get() = requireInsetsController

val Window.requireInsetsController get() = WindowCompat.getInsetsController(this, decorView)

fun Window.hideIme() = requireInsetsController.hide(WindowInsetsCompat.Type.ime())

fun Window.hideStatusBars() = requireInsetsController.hide(WindowInsetsCompat.Type.statusBars())

fun Window.hideSystemBars() = requireInsetsController.run {
    // Bars hidden this way come back for a while when the user swipes, then hide again.
    systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    hide(WindowInsetsCompat.Type.systemBars())
}

fun Window.setLightStatusBars(lightStatusBars: Boolean) = requireInsetsController.run {
    // The one flag sets both the status bar and the navigation bar appearance.
    isAppearanceLightStatusBars = lightStatusBars
    isAppearanceLightNavigationBars = lightStatusBars
}

fun Window.showIme() = requireInsetsController.show(WindowInsetsCompat.Type.ime())

fun Window.showSystemBars() = requireInsetsController.show(WindowInsetsCompat.Type.systemBars())
