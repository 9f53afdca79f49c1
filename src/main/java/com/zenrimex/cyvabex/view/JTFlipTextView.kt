/*
 * Draws a split-flap text change. Two stacked text views hold the old and new strings, and while a
 * Scroller runs, each frame paints the fixed top and bottom halves, then a half-page that
 * android.graphics.Camera rotates about the horizontal centre line. setTextAnimated puts the new
 * string in frontText, arms pendingSwap and starts the scroller. dispatchDraw keeps redrawing
 * until the scroller finishes, then swaps the strings so that backText shows the new one. onLayout
 * must run before an animated change, since it sets flipHeight, the half rectangles and the shade
 * bitmap.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller

import androidx.appcompat.widget.AppCompatTextView

import kotlin.math.abs

import res.ResourceIds
import app.res.StyleableAttrs

class JTFlipTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * Any zero argument leaves that TextView default in place, and a background resource wins
         * over backgroundColor.
         */
        @JvmStatic
        fun createTextView(
            context: Context, textAppearance: Int, textSize: Float, textColor: Int,
            background: Int, backgroundColor: Int, radius: Int
        ): AppCompatTextView = AppCompatTextView(context).also {
            it.gravity = Gravity.CENTER
            it.includeFontPadding = false
            if (textAppearance != 0) it.setTextAppearance(textAppearance)
            // getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX
            // rather than as sp.
            if (textSize != 0f) it.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            if (textColor != 0) it.setTextColor(textColor)
            if (background != 0) {
                it.setBackgroundResource(background)
            } else if (backgroundColor != 0) {
                it.setBackgroundColor(backgroundColor)
            }
            // radius only becomes equal padding on all four sides.
            if (radius != 0) it.setPadding(radius, radius, radius, radius)
        }
    }

    private val duration: Int

    private val frontText: AppCompatTextView
    private val backText: AppCompatTextView
    /**
     * Holds the shade sized to the upper half minus 3 px; prepareBitmap builds it and the moving
     * page is overlaid with it.
     */
    private var cachedBitmap: Bitmap? = null

    private val camera: Camera = Camera()
    private val matrix = Matrix()
    private val topRect = Rect()
    private val bottomRect = Rect()
    private val bitmapRect = Rect()

    /**
     * Scroll distance for a full flip; with it equal to the view height, currY maps linearly onto
     * 0..180 degrees.
     */
    private var flipHeight = 0

    private val backgroundBitmap: Bitmap?
    private val backgroundColor: Int

    private val scroller: Scroller
    /**
     * true keeps backText in the top half and frontText in the bottom; false reverses both, and
     * the moving page's halves and rotation sign.
     */
    private var forward = true

    /**
     * Set by each text change and cleared in dispatchDraw once the scroller has finished.
     */
    private var pendingSwap: Boolean = false

    private val paint: Paint

    init {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.flipTextView, defStyleAttr, defStyleRes)
        val textAppearance = typedArray.getResourceId(StyleableAttrs.flipTextViewTextAppearance, 0)
        val textSize = typedArray.getDimension(StyleableAttrs.flipTextViewTextSize, 0f)
        val textColor = typedArray.getColor(StyleableAttrs.flipTextViewTextColor, 0)
        val radius = typedArray.getDimension(StyleableAttrs.flipTextViewPadding, 0f).toInt()

        // A colour literal makes getResourceId return 0, so the next line reads it as a colour;
        // with no attribute a packaged default resource is used.
        val background = if (typedArray.hasValue(StyleableAttrs.flipTextViewBackground)) {
            typedArray.getResourceId(StyleableAttrs.flipTextViewBackground, 0)
        } else {
            ResourceIds.flipTextBackground
        }
        // This local shadows the field of the same name; the field holds the shade colour, not the
        // face colour.
        val backgroundColor = if (background == 0) typedArray.getColor(StyleableAttrs.flipTextViewBackground, 0) else 0

        val backgroundDrawable = if (typedArray.hasValue(StyleableAttrs.flipTextViewShade)) {
            typedArray.getResourceId(StyleableAttrs.flipTextViewShade, 0)
        } else {
            ResourceIds.flipTextShade
        }
        this.backgroundColor = if (backgroundDrawable == 0) {
            typedArray.getColor(StyleableAttrs.flipTextViewShade, 0)
        } else {
            0
        }

        duration = typedArray.getInt(StyleableAttrs.flipTextViewDuration, 500)

        typedArray.recycle()

        frontText = createTextView(context, textAppearance, textSize, textColor, background, backgroundColor, radius)
        addView(frontText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        backText = createTextView(context, textAppearance, textSize, textColor, background, backgroundColor, radius)
        addView(backText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        scroller = Scroller(context, AccelerateDecelerateInterpolator())

        paint = Paint().also {
            it.color = Color.WHITE
            it.style = Paint.Style.FILL
        }

        backgroundBitmap = if (backgroundDrawable != 0) {
            BitmapFactory.decodeResource(context.resources, backgroundDrawable)
        } else {
            null
        }
    }

    private fun getDegreeFlipped(): Float {
        // With flipHeight 200, currY 50 gives 45 degrees and currY 200 gives 180.
        return 1.0f * scroller.currY / flipHeight * 180.0f
    }

    fun drawBottomHalf(canvas: Canvas) {
        canvas.save()
        canvas.clipRect(bottomRect)
        drawChild(canvas, if (forward) frontText else backText, 0)
        canvas.restore()
    }

    fun drawFlippingPage(canvas: Canvas) {
        var view: AppCompatTextView
        canvas.save()
        camera.save()
        val degree = getDegreeFlipped()
        // Past 90 degrees the page has crossed the fold, so frontText is shown in the other half,
        // with the angle counted back from 180.
        if (degree > 90.0f) {
            canvas.clipRect(if (forward) topRect else bottomRect)
            camera.rotateX(if (forward) (degree - 180.0f) else -(degree - 180.0f))
            view = frontText
        } else {
            canvas.clipRect(if (forward) bottomRect else topRect)
            camera.rotateX(if (forward) degree else -degree)
            view = backText
        }
        camera.getMatrix(matrix)
        transformMatrix()
        canvas.concat(matrix)
        drawChild(canvas, view, 0)
        cachedBitmap?.also {
            // The shade peaks when the page is edge-on: 45 degrees gives alpha 50, 135 folds to 45
            // and also gives 50, and 0 or 180 give 0.
            val alpha = alphaForAngle(if (degree < 90.0f) degree else abs(degree - 180.0f))
            paint.alpha = alpha
            canvas.drawBitmap(it, bitmapRect, bitmapRect, paint)
        }
        camera.restore()
        canvas.restore()
    }

    fun drawTopHalf(canvas: Canvas) {
        canvas.save()
        canvas.clipRect(topRect)
        drawChild(canvas, if (forward) backText else frontText, 0)
        canvas.restore()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Both full children are drawn first; the halves and the moving page are painted over
        // them.
        super.dispatchDraw(canvas)
        when {
            // computeScrollOffset advances currY, and its last call snaps to the end yet returns
            // true, so 180 degrees is drawn before the else branch runs.
            !scroller.isFinished && scroller.computeScrollOffset() -> {
                drawTopHalf(canvas)
                drawBottomHalf(canvas)
                drawFlippingPage(canvas)

                // Requests the next frame; the flip only advances through this redraw loop.
                postInvalidate()
            }
            else -> {
                if (pendingSwap) {
                    drawSwapped(canvas)
                }
                // While the scroller still runs the flag stays set; after a change without
                // animation it is cleared in the same pass.
                if (scroller.isFinished && !scroller.computeScrollOffset()) {
                    pendingSwap = false
                }
            }
        }
    }

    fun alphaForAngle(degree: Float): Int {
        // Linear in angle: 90 degrees gives 100, far under Paint's 255, so the shade never hides
        // the page.
        return (100 * (degree / 90.0f)).toInt()
    }

    /**
     * camera.getMatrix overwrites matrix every frame, so these pre and post steps do not
     * accumulate.
     */
    fun transformMatrix() {
        // The opposing scales cancel on the plane's own scale but cut the perspective terms to a
        // quarter, flattening the depth effect.
        matrix.preScale(0.25f, 0.25f)
        matrix.postScale(4.0f, 4.0f)
        // Centres the pivot so the rotation turns about the fold line rather than the top-left
        // corner.
        matrix.preTranslate(-width / 2.0f, -height / 2.0f)
        matrix.postTranslate(width / 2.0f, height / 2.0f)
    }

    fun prepareBitmap() {
        val w = width
        // bitmapRect keeps left and top at 0, so its right and bottom are the bitmap size.
        val h = height / 2 - 3
        if (bitmapRect.right == w && bitmapRect.bottom == h) {
            return
        }
        bitmapRect.right = w
        bitmapRect.bottom = h
        cachedBitmap?.recycle()
        if (w <= 0 || h <= 0) {
            cachedBitmap = null
            return
        }
        val source = backgroundBitmap
        if (source != null) {
            val output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            // Stretches the shade resource to exactly w by h, whatever its aspect ratio.
            val matrix = Matrix().also { matrix ->
                matrix.setScale(w * 1.0f / source.width, h * 1.0f / source.height)
            }
            val temppaint = Paint().also { paint ->
                paint.isFilterBitmap = true
            }
            Canvas(output).drawBitmap(source, matrix, temppaint)
            cachedBitmap = output
        } else if (backgroundColor != 0) {
            val output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val temppaint  = Paint().also { paint ->
                paint.color = backgroundColor
            }
            Canvas(output).drawRect(0f, 0f, w * 1.0f, h * 1.0f, temppaint)
            cachedBitmap = output
        }
    }

    /**
     * During a flip this still returns the old string until drawSwapped runs.
     */
    fun getText(): CharSequence = backText.text

    /** [getText] as the property that Kotlin callers read. */
    val text: CharSequence
        @JvmName("currentText") get() = getText()

    /** [setTextAnimated] under the name that the discount screen calls. */
    fun flipTo(text: CharSequence?, animated: Boolean) = setTextAnimated(text, animated)

    fun setTextAnimated(text: CharSequence?, animated: Boolean = true, forward: Boolean = false) {
        // Compares with backText, so setting the already shown string does nothing.
        if (TextUtils.equals(text, backText.text)) return
        this.forward = forward
        frontText.text = text
        pendingSwap = true
        if (animated) {
            scroller.startScroll(0, 0, 0, flipHeight, duration)
        }
        // With animated false no scroll is started, so once no flip is running the next frame
        // swaps the texts directly.
        postInvalidate()
    }

    fun drawSwapped(canvas: Canvas) {
        // After the swap backText carries the new text and frontText the old.
        val mark = backText.text.toString()
        backText.text = frontText.text.toString()
        frontText.text = mark
        // Repaints backText over this frame, since the children were already drawn with the texts
        // as they were before the swap.
        drawChild(canvas, backText, 0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!changed) return // 没有改变就不用初始化
        flipHeight = height
        topRect.also {
            it.top = 0
            it.left = 0
            it.right = width
            // With height 101 the top covers rows 0 to 50 and the bottom 50 to 101; integer
            // halving gives the odd row to the bottom.
            it.bottom = height / 2
        }
        bottomRect.also {
            it.top = height / 2
            it.left = 0
            it.right = width
            it.bottom = height
        }
        prepareBitmap()
    }
}
