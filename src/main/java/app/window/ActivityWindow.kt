package app.window

import android.app.Activity
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge as enableSystemEdgeToEdge
import recyclerview.insets.WindowController
import recyclerview.insets.hideIme
import recyclerview.insets.hideStatusBars
import recyclerview.insets.hideSystemBars
import recyclerview.insets.setLightStatusBars
import recyclerview.insets.showIme
import recyclerview.insets.showSystemBars
import recyclerview.insets.requireInsetsController
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

// 获取 Window 对象的控制器
val Activity.windowController: WindowController
    get() = WindowController(window)

/**
 * 隐藏软件盘
 */
fun Activity.hideIme() {
    window.hideIme()
}

/**
 * 隐藏状态栏
 */
fun Activity.hideStatusBars() {
    window.hideStatusBars()
}

/**
 * The status bar alone, under the name of the activities that call it.
 */
fun Activity.hideStatusBar() {
    hideStatusBars()
}

/**
 * The navigation bar shows again for a while on a swipe from the screen's edge.
 */
fun Activity.hideNavigationBar() {
    window.requireInsetsController.run {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.navigationBars())
    }
}

/**
 * The status bar alone shows again, the counterpart of hideStatusBar.
 */
fun Activity.showStatusBar() {
    window.requireInsetsController.show(WindowInsetsCompat.Type.statusBars())
}

/**
 * 隐藏系统栏
 */
fun Activity.hideSystemBars() {
    window.hideSystemBars()
}

/**
 * 启用边到边沉浸式效果
 */
fun ComponentActivity.enableEdgeToEdge() {
    // Only the navigation bar style is overridden: transparent in both light and dark mode, so
    // content draws behind it. The status bar keeps the library default.
    enableSystemEdgeToEdge(navigationBarStyle = SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT))
}

/**
 * 设置状态栏图标为浅色(或深色)
 */
fun Activity.setLightStatusBars(isLightStatusBars: Boolean) {
    // Passed through to the window unchanged; true selects the light setting, false the other.
    window.setLightStatusBars(isLightStatusBars)
}

/**
 * 显示软件盘
 */
fun Activity.showIme() {
    window.showIme()
}

/**
 * 显示系统栏
 */
fun Activity.showSystemBars() {
    window.showSystemBars()
}
