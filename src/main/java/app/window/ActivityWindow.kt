package app.window

import android.app.Activity
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge as enableSystemEdgeToEdge
import insets.WindowController
import insets.hideIme
import insets.hideStatusBars
import insets.hideSystemBars
import insets.setLightStatusBars
import insets.showIme
import insets.showSystemBars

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
