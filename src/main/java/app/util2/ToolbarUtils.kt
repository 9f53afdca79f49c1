package app.util2

import app.util2.DrawableUtils.tintDrawable
import app.util2.KeyboardUtil.hideEditTextKeyboard
import android.graphics.Color
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.context.findActivity

fun Toolbar.setupToolbar(
    displayHomeAsUpEnabled: Boolean = false,
    title: String? = null,
    titleTextColor: Int = Color.TRANSPARENT,
    navigationIconTintColor: Int = 0
) {
    // The cast throws unless the context resolves to an AppCompatActivity.
    val activity = context.findActivity() as AppCompatActivity
    activity.setSupportActionBar(this)
    // setSupportActionBar has just run, so the action bar is present here.
    activity.supportActionBar!!.apply {
        setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled)
        setDisplayShowHomeEnabled(displayHomeAsUpEnabled)

        val displayTitle = !title.isNullOrBlank()
        setDisplayShowTitleEnabled(displayTitle)
        setTitle(title)
        // TRANSPARENT, and 0 for the tint below, act as "unset". A fully transparent color
        // therefore cannot be applied.
        if (titleTextColor != Color.TRANSPARENT) {
            setTitleTextColor(titleTextColor)
        }
        if (navigationIconTintColor != 0) {
            val drawable = tintDrawable(navigationIcon, navigationIconTintColor)
            navigationIcon = drawable
        }
    }
}

fun EditText.setupEditText() {
    hideEditTextKeyboard(this)
}
