/*
 * Extension functions that give views their backgrounds, press feedback and enlarged touch areas.
 * Most backgrounds are handed to the ProHelper singleton, while the two ripple backgrounds are
 * built here from a transparent rounded mask and a white content shape inside a RippleDrawable.
 * The touch-area function records the view's hit rectangle in a MultiTouchDelegate kept on the
 * parent, waiting for layout first when the view has no valid bounds yet. The Default-prefixed
 * functions, applyButtonStyle and applyCameraSendBackground only forward to other functions here.
 */
@file:JvmName("ViewExtKt")

package app.util2

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.util2.ColorUtils as ColorHelper
import app.res.ResourceIds
import app.res.ResourceIdsPrimary
import app.res.ResourceIdsSecondary
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.helpers.ProHelper

fun View.setCardViewBackground(expanded: Boolean = true) {
    ProHelper.getInstance().setBackgroundWithCardViewStyle(this, expanded)
}

fun View.setDrawableBackground() {
    background = ContextCompat.getDrawable(context, ResourceIds.viewBackground)
}

fun View.setCircleWhiteButtonBackground(height: Int, startOffset: Int, isTablet: Boolean) {
    ProHelper.getInstance().setBackgroundWithCircleWhiteButtonStyle(this, height, startOffset, isTablet)
}

fun View.setListItemBottomBackground() {
    ProHelper.getInstance().setBackgroundWithListItemBottomPartStyle(this)
}

fun View.setListItemMiddleBackground() {
    ProHelper.getInstance().setBackgroundWithListItemMiddlePartStyle(this)
}

fun View.setDefaultListItemBackground() {
    setListItemBackground()
}

fun View.setListItemBackground(expanded: Boolean = true) {
    ProHelper.getInstance().setBackgroundWithListItemStyle(this, expanded)
}

fun View.setListItemTopBackground() {
    ProHelper.getInstance().setBackgroundWithListItemTopPartStyle(this)
}

fun View.setRippleCircleBackground() {
    // The transparent mask only bounds where the ripple spreads; RippleDrawable doesn't draw a
    // mask layer as content.
    val mask = MaterialShapeDrawable().apply {
        fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
        shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCornerSizes(dp(context, 100f).toFloat())
            .build()
    }
    // RoundRectShape takes eight values, an x and y radius for each of four corners, here 100
    // pixels each with no dp conversion.
    val content = ShapeDrawable(RoundRectShape(FloatArray(8) { 100f }, null, null)).apply {
        paint.color = Color.WHITE
    }
    background = RippleDrawable(
        ColorStateList.valueOf(ContextCompat.getColor(context, ResourceIdsSecondary.rippleColor)),
        mask,
        content,
    )
}

fun View.setDefaultPositiveFillButtonBackground() {
    setPositiveFillButtonBackground()
}

/**
 * The default is evaluated on every call from this view's context.
 */
fun View.setPositiveFillButtonBackground(
    background: Int = colorOf(this.context, ResourceIdsPrimary.positiveButtonColor)
) {
    ProHelper.getInstance().setBackgroundWithPositiveFillButtonStyle(this, background)
}

fun View.setDefaultStrokedBackground() {
    setStrokedRippleBackground()
}

fun View.setStrokedBackground(strokeWidthDp: Float) {
    setStrokedRippleBackground(strokeWidthDp)
}

/**
 * Defaults give a 2dp stroke in the positive button color.
 */
fun View.setStrokedRippleBackground(
    strokeWidthDp: Float = 2f,
    strokeColor: Int = colorOf(this.context, ResourceIdsPrimary.positiveButtonColor),
) {
    val radius = dp(context, 100f)
    val mask = MaterialShapeDrawable().apply {
        fillColor = ColorStateList.valueOf(Color.TRANSPARENT)
        shapeAppearanceModel = ShapeAppearanceModel.builder()
            .setAllCornerSizes(radius.toFloat())
            .build()
    }
    // The stroke is set on the drawn content, and its width is converted from dp to pixels.
    val content = MaterialShapeDrawable(mask.shapeAppearanceModel).apply {
        fillColor = ColorStateList.valueOf(Color.WHITE)
        setStroke(dp(context, strokeWidthDp).toFloat(), strokeColor)
    }
    // The ripple color is derived from the stroke color, so press feedback shares the border's
    // hue.
    background = RippleDrawable(
        ColorStateList.valueOf(ColorHelper.withAlpha(strokeColor, 0.26f)),
        mask,
        content,
    )
}

/** A screen's confirm button: the positive fill style. */
fun View.applyButtonStyle() {
    setDefaultPositiveFillButtonBackground()
}

/** The round send button of the camera screen. */
fun View.applyCameraSendBackground() {
    setRippleCircleBackground()
}

/** Dims the view to [alpha] while it is pressed; other touch handling is left as it was. */
fun View.setPressedAlpha(alpha: Float) {
    // Returning false leaves the event to the view's own handling, such as clicks. Setting this
    // replaces any earlier OnTouchListener on the view.
    setOnTouchListener { v, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> v.alpha = alpha
            // CANCEL also restores full opacity, so a gesture taken over by a scrolling parent
            // doesn't leave the view dimmed.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
        }
        false
    }
}

fun View.setPremiumButtonBackground() {
    ProHelper.getInstance().setBackgroundWithPremiumButtonStyle(this)
}

fun View.setDefaultTouchArea() {
    expandTouchArea()
}

fun View.expandTouchArea(horizontalPaddingDp: Int = 0, verticalPaddingDp: Int = 0) {
    // Without a ViewGroup parent there is nowhere to install a delegate, so nothing happens.
    val parentView = this.parent as? ViewGroup ?: return
    // One MultiTouchDelegate per parent holds rectangles for several children; it is created on
    // first use.
    if (parentView.touchDelegate == null) {
        parentView.touchDelegate = MultiTouchDelegate(delegateView = this)
    }
    val delegate = parentView.touchDelegate as MultiTouchDelegate
    // A view that is already registered keeps its first rectangle, so later calls with other
    // paddings have no effect.
    if (delegate.viewRects.containsKey(this)) {
        return
    }
    fun inset(rect: Rect) {
        // A nonzero padding becomes a negative inset that grows the area: 16dp at density 2 is
        // -32px, or 16px on each side. Zero sizes that axis to exactly 48dp, so a 60px-wide view
        // at density 2 gets 60-96=-36, an inset of -18 per side, giving 96px. A view wider than
        // 48dp is shrunk to 48dp.
        val horizontalPadding =
            if (horizontalPaddingDp != 0) -dp(context, horizontalPaddingDp.toFloat()) else rect.width() - dp(context, 48f)
        val verticalPadding =
            if (verticalPaddingDp != 0) -dp(context, verticalPaddingDp.toFloat()) else rect.height() - dp(context, 48f)
        rect.inset(horizontalPadding / 2, verticalPadding / 2)
    }

    // The hit rectangle is only meaningful after layout, so an unlaid or pending view waits for
    // its next layout pass.
    if (!isLaidOut || isLayoutRequested) {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // Removed first so the rectangle is taken once; later relayouts don't update it.
                v.removeOnLayoutChangeListener(this)
                val rect = Rect()
                // getHitRect gives bounds in the parent's coordinates, which is the space the
                // parent's touch delegate works in.
                getHitRect(rect)
                inset(rect)
                (parentView.touchDelegate as MultiTouchDelegate).viewRects[this@expandTouchArea] = rect
            }
        })
    } else {
        val rect = Rect()
        getHitRect(rect)
        inset(rect)
        (parentView.touchDelegate as MultiTouchDelegate).viewRects[this] = rect
    }
}

/**
 * Clears fill, corners, elevation and ripple so the card draws nothing of its own around its
 * children.
 */
fun MaterialCardView.resetCardStyle() {
    setCardBackgroundColor(Color.TRANSPARENT)
    radius = 0f
    cardElevation = 0f
    rippleColor = ColorStateList.valueOf(Color.TRANSPARENT)
}
