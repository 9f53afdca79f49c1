/*
 * Sets up toolbars and text fields for screens. setupToolbar makes a Toolbar the activity's
 * support action bar, then applies the title and colour options. It throws unless the toolbar's
 * context leads to an AppCompatActivity. attachClearButton keeps an end icon in step with the text
 * and catches taps on it, replacing any earlier touch listener.
 */
package app.util2

import app.util2.DrawableUtils.tintDrawable
import app.util2.KeyboardUtil.hideEditTextKeyboard
import android.annotation.SuppressLint
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import app.context.findActivity

fun Toolbar.setupToolbar(
    displayHomeAsUpEnabled: Boolean = false,
    title: String? = null,
    titleTextColor: Int = Color.TRANSPARENT,
    navigationIconTintColor: Int = 0
) {
    val activity = context.findActivity() as AppCompatActivity
    // This must run first, because supportActionBar stays null until it does and the !! below
    // would throw.
    activity.setSupportActionBar(this)
    activity.supportActionBar!!.apply {
        setDisplayHomeAsUpEnabled(displayHomeAsUpEnabled)
        setDisplayShowHomeEnabled(displayHomeAsUpEnabled)

        val displayTitle = !title.isNullOrBlank()
        setDisplayShowTitleEnabled(displayTitle)
        setTitle(title)
        // Color.TRANSPARENT is 0, so 0 keeps the current colour. setTitleTextColor and
        // navigationIcon are not ActionBar members, so inside apply they resolve to this Toolbar.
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

/** Static helpers that bindings and screens call as ToolbarUtils.x(...). */
object ToolbarUtils {

    /**
     * Major title as the toolbar's title; the minor title (a string resource, 0 or -1 for none) as its
     * subtitle, in minorTitleColor unless that is 0. animated fades the toolbar in.
     */
    @JvmStatic
    fun setTitle(toolbar: Toolbar, animated: Boolean, majorTitle: String?, minorTitle: Int, minorTitleColor: Int) {
        toolbar.title = majorTitle
        // Any value of 0 or less clears the subtitle.
        toolbar.subtitle = if (minorTitle > 0) toolbar.context.getString(minorTitle) else null
        if (minorTitleColor != 0) {
            toolbar.setSubtitleTextColor(minorTitleColor)
        }
        if (animated) {
            toolbar.fadeInAlpha()
        }
    }

    /** Shows a clear icon at the end of the field while it holds text; tapping the icon empties it. */
    @SuppressLint("ClickableViewAccessibility")
    @JvmStatic
    fun attachClearButton(editText: EditText) {
        val icon = AppCompatResources.getDrawable(editText.context, android.R.drawable.ic_menu_close_clear_cancel)
        fun update() {
            val end = if (editText.text.isNullOrEmpty()) null else icon
            editText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, end, null)
        }
        update()
        editText.doAfterTextChanged { update() }
        editText.setOnTouchListener { view, event ->
            val shown = editText.compoundDrawablesRelative[2] ?: return@setOnTouchListener false
            val rtl = view.layoutDirection == View.LAYOUT_DIRECTION_RTL
            // In RTL the end drawable sits on the left. In LTR, a width of 300, paddingEnd of 16
            // and a 48 px icon make x ≥ 236 a hit.
            val onIcon = if (rtl) event.x <= view.paddingStart + shown.bounds.width()
                else event.x >= view.width - view.paddingEnd - shown.bounds.width()
            if (onIcon && event.action == MotionEvent.ACTION_UP) {
                editText.text?.clear()
            }
            // Returning true consumes DOWN and MOVE over the icon as well, so the field's own
            // touch handling skips them, and only UP clears the text.
            onIcon
        }
    }
}
