/*
 * Runs a full-screen dialog in which the user types text and picks its color, starting from
 * initialColor. The pager layout reports picked colors, and a touch on it hands the color and
 * point to the custom panel and cross-fades to that panel. A change in the custom panel fades back
 * to the pager and applies the color. Each applied color goes to both the pager's icon tint and
 * the text field, and Done reports the field's current color to the listener before dismissing.
 */
package com.zenrimex.cyvabex.doodle

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.zenrimex.cyvabex.view.doodle.ColorSelectCustomLayout
import com.zenrimex.cyvabex.view.doodle.ColorSelectRelativeLayout
import com.zenrimex.cyvabex.view.doodle.ColorSelectViewPagerLayout

import res.R

class TextColorDialog(
    context: Context,
    private val initialColor: Int
) : Dialog(context, R.style.Theme_JAT_TextColorDialog),
    ColorSelectViewPagerLayout.ColorSelectListener,
    ColorSelectCustomLayout.OnColorChangeListener {

    /**
     * These are assigned in onCreate, so reading them before the dialog is created throws.
     */
    lateinit var aivClose: AppCompatImageView
    lateinit var tvDone: TextView
    lateinit var etText: EditText
    lateinit var colorSelectLayout: ColorSelectRelativeLayout
    lateinit var vpColorSelect: ColorSelectViewPagerLayout
    lateinit var clCustomColorSelect: ColorSelectCustomLayout
    /**
     * Both fades are tracked so that a new switch can stop the previous one.
     */
    private var viewPagerAnimator: ObjectAnimator? = null
    private var customAnimator: ObjectAnimator? = null
    private var listener: OnTextConfirmListener? = null

    init {
        // Setting the content in init means the views exist by the time onCreate looks them up.
        setContentView(R.layout.popup_text_color_set)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        aivClose = this.findViewById(R.id.iv_close)
        tvDone = this.findViewById(R.id.tv_done)
        etText = this.findViewById(R.id.et_text_input)
        colorSelectLayout = this.findViewById(R.id.ctl_color_select)
        vpColorSelect = this.findViewById(R.id.view_pager_color_select)
        vpColorSelect.visibility = View.VISIBLE;
        clCustomColorSelect = this.findViewById(R.id.view_custom_color_select)
        // This runs last because it uses every view found above.
        setupViews()
    }

    override fun onColorSelected(color: Int) {
        vpColorSelect.setIconTint(color)
        etText.setTextColor(color)
    }

    /**
     * Returning from the custom panel fades back to the pager while the color is applied.
     */
    override fun onColorChanged(color: Int) {
        animateSwitch(false)
        vpColorSelect.setIconTint(color)
        etText.setTextColor(color)
    }

    /**
     * The panel gets the touched color and point before it fades in.
     */
    override fun onColorTouched(color: Int, point: Point) {
        clCustomColorSelect.selectColor(color, point)
        animateSwitch(true)
    }

    private fun cancelAnimators() {
        // Listeners are removed before cancel, because cancel still ends the animation and would
        // otherwise run the end callbacks that hide a view partway through a new switch.
        viewPagerAnimator?.removeAllListeners()
        viewPagerAnimator?.cancel()
        viewPagerAnimator = null
        customAnimator?.removeAllListeners()
        customAnimator?.cancel()
        customAnimator = null
    }

    private fun setupViews() {
        vpColorSelect.setIconTint(initialColor)
        etText.setTextColor(initialColor)
        aivClose.setOnClickListener(this::dismissOnClick)
        tvDone.setOnClickListener(this::onDoneClicked)
        vpColorSelect.setColorSelectListener(this)
        clCustomColorSelect.setOnColorChangeListener(this)
        etText.requestFocus()
    }

    // Cross-fades between the color pager and the custom color panel
    private fun animateSwitch(showCustomColor: Boolean) {
        cancelAnimators()
        if (showCustomColor) {
            // The pager stays visible while it fades out and is hidden only when the fade ends.
            viewPagerAnimator =
                ObjectAnimator.ofFloat(vpColorSelect, "alpha", 0f).setDuration(250).apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            vpColorSelect.visibility = View.INVISIBLE
                        }
                    })
                }
            customAnimator =
                ObjectAnimator.ofFloat(clCustomColorSelect, "alpha", 1f).setDuration(250)
                    .apply {
                        // The custom panel becomes visible when the pager fade starts
                        viewPagerAnimator?.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                clCustomColorSelect.visibility = View.VISIBLE
                            }
                        })
                    }
        } else {
            // In reverse, the pager is shown as its fade-in starts and the custom panel is hidden
            // when its fade-out ends.
            viewPagerAnimator =
                ObjectAnimator.ofFloat(vpColorSelect, "alpha", 1f).setDuration(250).apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator) {
                            vpColorSelect.visibility = View.VISIBLE
                        }
                    })
                }
            customAnimator =
                ObjectAnimator.ofFloat(clCustomColorSelect, "alpha", 0f).setDuration(250).apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            clCustomColorSelect.visibility = View.INVISIBLE
                        }
                    })
                }
        }
        viewPagerAnimator?.start()
        customAnimator?.start()
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    private fun onDoneClicked(view: View) {
        // The text size is 32 scaled pixels (for example 64 px at a scaled density of 2), and the
        // color is whatever the field currently shows.
        listener?.onConfirm(
            etText.text.toString(),
            (32 * context.resources.displayMetrics.scaledDensity),
            etText.currentTextColor
        )
        dismiss()
    }

    /**
     * Only one listener is kept and a later call replaces it; with no listener set, Done only
     * dismisses.
     */
    fun setListener(listener: OnTextConfirmListener) {
        this.listener = listener
    }

    fun interface OnTextConfirmListener {
        fun onConfirm(text: String, textSize: Float, color: Int)
    }
}
