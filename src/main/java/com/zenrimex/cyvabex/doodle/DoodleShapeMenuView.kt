/*
 * Shows a popup menu for picking a doodle shape (rectangle, oval or arrow) and one of five stroke
 * widths, and reports each pick to a single listener. The shape and width live in one DoodleShape
 * that both radio groups update, and onCheckedChanged routes each radio change to the handler for
 * its group. Choosing a shape swaps the five stroke buttons' icons to that shape's set.
 * showAnimated adds the view to a ConstraintLayout root when its fade-in starts, placed above the
 * anchor by computeLayoutParams, and detaching cancels that animation.
 */
package com.zenrimex.cyvabex.doodle

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil

import app.databinding.DoodleShapeMenuBinding
import app.call.ladder.DoodleShape
import res.R
import app.util2.DensityUtils
import app.util2.IntentUtils

internal class DoodleShapeMenuView(context: Context) : FrameLayout(context),
    RadioGroup.OnCheckedChangeListener {

    private val binding: DoodleShapeMenuBinding
    /**
     * Starts as rectangle at width 12, so a new menu opens with rbRectangle and rbStroke2 checked;
     * its shape strings must match the branches in checkShapeRadio and updateShapeIcons.
     */
    private var shape: DoodleShape = DoodleShape("rectangle", 12)
    private var selectShapeListener: OnShapeSelectListener? = null
    private var animator: ObjectAnimator? = null

    init {
        val inflater = LayoutInflater.from(context)
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.doodle_shape_menu, this, true
        )
        initViews()
    }

    private fun initViews() {
        // Radios are checked before the listeners are attached on the next lines, so setting the
        // initial state sends no callbacks.
        checkShapeRadio()
        updateShapeIcons()
        binding.rgDoodleShapeMode.setOnCheckedChangeListener(this)
        binding.rgDoodleShapeStyle.setOnCheckedChangeListener(this)
    }

    private fun checkShapeRadio() {
        val shapeRadio = when (shape.shape) {
            "rectangle" -> binding.rbRectangle
            "oval" -> binding.rbOval
            else -> binding.rbArrow
        }
        shapeRadio.isChecked = true
    }

    private fun updateShapeIcons() {
        val iconIds = when (shape.shape) {
            "rectangle" -> rectangleIcons
            "oval" -> ovalIcons
            else -> arrowIcons
        }
        binding.rbStroke1.setButtonDrawable(iconIds[0])
        binding.rbStroke2.setButtonDrawable(iconIds[1])
        binding.rbStroke3.setButtonDrawable(iconIds[2])
        binding.rbStroke4.setButtonDrawable(iconIds[3])
        binding.rbStroke5.setButtonDrawable(iconIds[4])

        // Reverses the mapping in onStrokeRadioChecked; 32 and any size not listed select
        // rbStroke5.
        when (shape.size) {
            4 -> binding.rbStroke1
            12 -> binding.rbStroke2
            20 -> binding.rbStroke3
            28 -> binding.rbStroke4
            else -> binding.rbStroke5
        }.isChecked = true
    }

    private fun onShapeRadioChecked(checkedId: Int) {
        // Any id other than rectangle or oval counts as arrow.
        shape.shape = when (checkedId) {
            R.id.rb_rectangle -> "rectangle"
            R.id.rb_oval -> "oval"
            else -> "arrow"
        }
        // Only the icons change here; the checked stroke button and shape.size stay as they were,
        // and no width callback is sent.
        val iconIds = when (checkedId) {
            R.id.rb_rectangle -> rectangleIcons
            R.id.rb_oval -> ovalIcons
            else -> arrowIcons
        }
        binding.rbStroke1.setButtonDrawable(iconIds[0])
        binding.rbStroke2.setButtonDrawable(iconIds[1])
        binding.rbStroke3.setButtonDrawable(iconIds[2])
        binding.rbStroke4.setButtonDrawable(iconIds[3])
        binding.rbStroke5.setButtonDrawable(iconIds[4])
        selectShapeListener?.onShapeSelected(shape.shape)
    }

    private fun onStrokeRadioChecked(checkedId: Int) {
        // Maps button to width, for example rbStroke3 gives 20; any other id gives 32.
        shape.size = when (checkedId) {
            binding.rbStroke1.id -> 4
            binding.rbStroke2.id -> 12
            binding.rbStroke3.id -> 20
            binding.rbStroke4.id -> 28
            else -> 32
        }
        selectShapeListener?.onWidthSelected(shape.size)
    }

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // Any group other than the shape group is treated as the stroke group.
        if (group == binding.rgDoodleShapeMode) {
            onShapeRadioChecked(checkedId)
        } else {
            onStrokeRadioChecked(checkedId)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops a fade-in still running after the view has left the window.
        animator?.cancel()
        animator = null
    }

    fun setShapeTypeWidthSelectListener(listener: OnShapeSelectListener) {
        // Replaces any earlier listener, so only one is notified.
        this.selectShapeListener = listener

    }

    fun showAnimated(anchorView: View, root: ConstraintLayout) {
        // With a single value the alpha animates from its current value up to 1; the view is added
        // to root only when the animation starts.
        val animator = ObjectAnimator.ofFloat(this, "alpha", 1f).setDuration(250).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    root.addView(
                        this@DoodleShapeMenuView,
                        computeLayoutParams(anchorView, root)
                    )
                }
            })
        }
        this.animator = animator;
        animator.start()
    }

    fun computeLayoutParams(
        anchorView: View,
        root: ConstraintLayout
    ): ConstraintLayout.LayoutParams {
        val anchorLoc = intArrayOf(0, 0)
        anchorView.getLocationInWindow(anchorLoc)

        // The right and bottom of the visible display frame serve as the root's width and height.
        val rect = Rect().apply { anchorView.getWindowVisibleDisplayFrame(this) }
        val rootWidth = rect.right
        val rootHeight = rect.bottom

        val anchorWidth = anchorView.measuredWidth
        val dialogWidth = DensityUtils.dp2px(context, 252f)
        val bizIsRtl = IntentUtils.isRtlLayout(context)

        // Centers the menu over the anchor when it fits, otherwise keeps a fixed gap from the edge
        fun calcLeft(): Int {
            val gap = DensityUtils.dp2px(context, 16f)
            // Centering needs more than half the menu width, plus the gap, on both sides of the
            // anchor's center. Example at density 1: anchor x 500, width 40, root width 1080 gives
            // a center of 520; 504 and 544 both exceed 126, so the menu is centered.
            val canCenter = anchorLoc[0] + anchorWidth / 2 - gap > dialogWidth / 2 &&
                    rootWidth - anchorLoc[0] - anchorWidth / 2 - gap > dialogWidth / 2
            if (!canCenter) {
                return gap
            }
            val center = if (bizIsRtl) {
                anchorLoc[0] + anchorWidth / 2
            } else {
                // Outside RTL the center is measured from the right edge, so in the example it is
                // 1080 - 520 = 560, and calcLeft returns 560 - 126 = 434.
                rootWidth - anchorLoc[0] - anchorWidth / 2
            }
            return center - dialogWidth / 2
        }

        val left = calcLeft()
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            if (bizIsRtl) {
                leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
                leftMargin = left
            } else {
                rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                // Outside RTL, calcLeft's result is used as the distance from the parent's right
                // edge.
                rightMargin = left
            }
            // Puts the menu's bottom 16dp above the anchor's top; root height 2000 with anchor y
            // 1800 gives 216 at density 1.
            bottomMargin = rootHeight - anchorLoc[1] + DensityUtils.dp2px(context, 16f)
        }

        // Lines the container's arrow up with the anchor's center
        binding.layoutShapeContainer.apply {
            val lp2 = layoutParams as LinearLayout.LayoutParams
            root.getLocationInWindow(intArrayOf(0, 0))
            val radius = DensityUtils.dp2px(context, 16f)
            // Distance from the menu's edge to the anchor's center, less half the 16dp radius; in
            // the example 560 - 434 - 8 = 118.
            val arrowCenterX =
                if (IntentUtils.isRtlLayout((context))) anchorLoc[0] + anchorWidth / 2 - left - radius / 2 else rootWidth - anchorLoc[0] - anchorWidth / 2 - left - radius / 2
            lp2.marginStart = 0
            lp2.marginEnd = arrowCenterX
            lp2.gravity = Gravity.END
            // Computing the layout params also changes the container's own params as a side
            // effect.
            layoutParams = lp2
        }
        return lp
    }

    interface OnShapeSelectListener {
        /**
         * Receives "rectangle", "oval" or "arrow".
         */
        fun onShapeSelected(shape: String)
        /**
         * Receives 4, 12, 20, 28 or 32.
         */
        fun onWidthSelected(size: Int)
    }

    companion object {
        /**
         * Each list holds five drawables, where index 0 to 4 sets the icon for rbStroke1 to
         * rbStroke5, so their order must match the widths 4 to 32.
         */
        val rectangleIcons = mutableListOf(
            R.drawable.doodle_rectangle_stroke_sel_1,
            R.drawable.doodle_rectangle_stroke_sel_2,
            R.drawable.doodle_rectangle_stroke_sel_3,
            R.drawable.doodle_rectangle_stroke_sel_4,
            R.drawable.doodle_rectangle_stroke_sel_5
        )

        val ovalIcons = mutableListOf(
            R.drawable.doodle_circle_stroke_sel_1,
            R.drawable.doodle_circle_stroke_sel_2,
            R.drawable.doodle_circle_stroke_sel_3,
            R.drawable.doodle_circle_stroke_sel_4,
            R.drawable.doodle_circle_stroke_sel_5
        )

        val arrowIcons = mutableListOf(
            R.drawable.doodle_arrow_stroke_sel_1,
            R.drawable.doodle_arrow_stroke_sel_2,
            R.drawable.doodle_arrow_stroke_sel_3,
            R.drawable.doodle_arrow_stroke_sel_4,
            R.drawable.doodle_arrow_stroke_sel_5
        )
    }
}
