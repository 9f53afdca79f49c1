package recyclerview.insets

import android.graphics.Color
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * The name under which app.window hands the controller out.
 */
typealias WindowController = SystemBarsController

/**
 * The system bars of one window: their icon colours, whether they show, and whether the content
 * draws behind them.
 */
class SystemBarsController(private val window: Window) {

    val insetsController: WindowInsetsControllerCompat =
        WindowCompat.getInsetsController(window, window.decorView)

    /**
     * Dark bar icons when [light] (for a light background), light icons otherwise.
     */
    fun setLightBars(light: Boolean): SystemBarsController {
        insetsController.isAppearanceLightStatusBars = light
        insetsController.isAppearanceLightNavigationBars = light
        return this
    }

    fun hide() {
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    fun show() {
        insetsController.show(WindowInsetsCompat.Type.systemBars())
    }

    /**
     * The content fills the screen and the bars are hidden.
     */
    fun applyFullScreen() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        hide()
    }

    /**
     * The content draws behind bars that show it through.
     */
    @Suppress("DEPRECATION")
    fun applyTransparent() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        show()
    }

    /**
     * The bars show and the content sits between them.
     */
    fun applyDefault() {
        WindowCompat.setDecorFitsSystemWindows(window, true)
        show()
    }
}
