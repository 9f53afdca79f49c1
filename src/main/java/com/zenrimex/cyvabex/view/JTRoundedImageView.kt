/*
 * An image view that keeps the drawables callers set for the image and the background, and shows
 * rounded or circular bitmap copies of them built at the view's current size. Setters and layout
 * changes mark the image or the background as dirty and then call updateDrawables, which rebuilds
 * only the dirty parts and hands the results to the superclass setters. The companion functions
 * turn a drawable into a bitmap, resample it according to the scale type, center it on a bitmap of
 * the target size, and wrap it in a RoundedBitmapDrawable. The interceptor lets a caller keep
 * selected image drawables unrounded.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.graphics.drawable.toBitmap
import java.lang.Math as MathUtils2
import app.res.StyleableAttrs
import app.util2.SdkVersion
import kotlin.math.min

open class JTRoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr) {
    // Returns true to use original drawable, false to use rounded bitmap drawable
    var drawableInterceptor: ((Drawable) -> Boolean)? = null

    /**
     * Set whenever the source image or a setting that shapes it changes; updateDrawables clears it
     * before rebuilding, so repeated calls do no work until something changes again.
     */
    private var imageDirty = false
    private var backgroundDirty = false
    /**
     * The drawable the caller supplied; the superclass holds what is displayed, which may be a
     * rounded copy of this one rather than this object.
     */
    private var originalDrawable: Drawable? = null
    private var originalBackgroundDrawable: Drawable? = null

    /**
     * When true the image becomes circular and cornerRadius has no effect on it; the background
     * never uses this flag.
     */
    private var circle = false

    /**
     * Radius in pixels; the XML value is read with getDimensionPixelSize. Zero turns image
     * rounding off unless circle is set, and always leaves the background unrounded. Each part is
     * marked for a rebuild only if it has a source.
     */
    var cornerRadius = 0f
        set(value) {
            if (field == value) return
            field = value
            if (originalDrawable != null) {
                imageDirty = true
            }
            if (originalBackgroundDrawable != null) {
                backgroundDirty = true
            }
            updateDrawables()
        }

    /**
     * Only when true is the background replaced by a rounded copy; otherwise the background is
     * shown as supplied.
     */
    var mutateBackground = false
        set(value) {
            if (field == value) return
            field = value
            if (originalBackgroundDrawable != null) {
                backgroundDirty = true
            }
            updateDrawables()
        }

    companion object RoundedDrawables {

        /**
         * Sizes the bitmap from the drawable's intrinsic size, falling back to the target size
         * when that is not positive; for example a ColorDrawable reports -1, so with a 200x100
         * target it becomes a 200x100 bitmap.
         */
        fun createRoundedDrawable(
            context: Context,
            drawable: Drawable,
            outWidth: Float = 0f,
            outHeight: Float = 0f,
            outRoundedCornerRadius: Float = 0f,
            outCircle: Boolean = false,
            scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
        ): Drawable {
            val bitmap = drawable.toBitmap(
                if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else MathUtils2.round(outWidth),
                if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else MathUtils2.round(outHeight)
            )
            return createRoundedBitmapDrawable(
                context,
                bitmap,
                outWidth,
                outHeight,
                outRoundedCornerRadius,
                outCircle,
                scaleType
            )
        }

        fun createRoundedBitmapDrawable(
            context: Context,
            origBitmap: Bitmap,
            outWidth: Float = 0f,
            outHeight: Float = 0f,
            outRoundedCornerRadius: Float = 0f,
            outCircle: Boolean = false,
            scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
        ): Drawable {
            // width and height follow the content size through each step: first the source size,
            // then the scaled size, and they decide whether a final padding or cropping pass is
            // needed.
            var bitmap = origBitmap
            var width = bitmap.width
            var height = bitmap.height
            // Scale the bitmap to the target size before creating RoundedBitmapDrawable.
            if (outWidth != 0f && outHeight != 0f &&
                (width != MathUtils2.round(outWidth) || height != MathUtils2.round(outHeight))
            ) {
                // Holds the resampling matrix and the scaled width and height; null means the
                // bitmap is used at its own size.
                val transform: Triple<Matrix, Float, Float>? = when (scaleType) {
                    ImageView.ScaleType.CENTER_INSIDE -> {
                        val tmpW = width.toFloat()
                        val tmpH = height.toFloat()
                        // CENTER_INSIDE only shrinks: a source that already fits in both
                        // directions is left as is and later centered with transparent margins.
                        if (tmpW > outWidth || tmpH > outHeight) {
                            var inW = 1f
                            var inFitWidth = false
                            if (tmpW > outWidth) {
                                inW = outWidth / tmpW
                                inFitWidth = true
                            }
                            // The smaller of the two ratios wins, and inW stays 1 when the width
                            // already fits. Example: 400x200 into 200x200 gives inW 0.5 and inH 1,
                            // so the scale is 0.5 and the result is 200x100; 100x400 into 200x200
                            // gives inW 1 and inH 0.5, so the scale is 0.5 and the result is
                            // 50x200.
                            val inH = outHeight / tmpH
                            if (inW > inH) {
                                inW = inH
                                inFitWidth = false
                            }
                            val scale = inW
                            val fitWidth = inFitWidth
                            val newW = tmpW * scale
                            val newH = tmpH * scale
                            val dx: Float
                            val dy: Float
                            if (fitWidth) {
                                // Both branches give minus half the gap between the source and
                                // target size; 400 wide into 200 gives dx -100.
                                dx = if (tmpW > outWidth) -(tmpW / 2 - outWidth / 2) else (tmpW / 2 - outWidth / 2)
                                dy = 0f
                            } else {
                                dx = 0f
                                dy = if (tmpH > outHeight) -(tmpH / 2 - outHeight / 2) else (tmpH / 2 - outHeight / 2)
                            }
                            Triple(
                                Matrix().apply {
                                    // Scale the bitmap to fit the outer width/height.
                                    postScale(scale, scale)
                                    // Translate the bitmap to fit the outer width/height.
                                    postTranslate(dx, dy)
                                },
                                newW,
                                newH
                            )
                        } else {
                            // The bitmap already fits inside the outer width/height; keep it as is.
                            null
                        }
                    }
                    else -> {
                        // Resize the bitmap to fill the outer width/height.
                        val scale = if (width.toFloat() / height > outWidth / outHeight) {
                            outHeight / height
                        } else {
                            outWidth / width
                        }
                        val newW = width * scale
                        val newH = height * scale
                        // Translate the bitmap to fit the inner width/height.
                        val dx = if (width.toFloat() > newW) -(width / 2f - newW / 2) else (width / 2f - newW / 2)
                        val dy = if (height.toFloat() > newH) -(height / 2f - newH / 2) else (height / 2f - newH / 2)
                        Triple(
                            Matrix().apply {
                                // Scale the bitmap to fit the outer width/height.
                                postScale(scale, scale)
                                // Translate the bitmap to fit the outer width/height.
                                postTranslate(dx, dy)
                            },
                            newW,
                            newH
                        )
                    }
                }
                if (transform != null) {
                    val (matrix, inWidth, inHeight) = transform
                    // The matrix is applied to the whole source bitmap without filtering; from
                    // here on width and height take the rounded scaled size.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
                    width = MathUtils2.round(inWidth)
                    height = MathUtils2.round(inHeight)
                }
            }
            // For a circle the content is centered on a square whose side is the shorter target
            // side, or the shorter bitmap side when no target is given; negative offsets crop the
            // overflow. Example: the 200x100 fill result for a 100x100 target gets dx -50 and dy
            // 0, a centered crop.
            if (outCircle) {
                // Center the bitmap on a square canvas.
                if (width != height || (outWidth != 0f && outHeight != 0f && MathUtils2.round(outWidth) != width)) {
                    val min = when {
                        outWidth != 0f && outHeight != 0f -> MathUtils2.round(min(outWidth, outHeight))
                        else -> min(width, height)
                    }
                    val resultBitmap = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888)
                    val dx = resultBitmap.width / 2f - width / 2f
                    val dy = resultBitmap.height / 2f - height / 2f
                    Canvas(resultBitmap).drawBitmap(bitmap, dx, dy, null)
                    bitmap = resultBitmap
                }
                // isCircular makes RoundedBitmapDrawable clip the square bitmap to a circle.
                return RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply {
                    isCircular = true
                    setAntiAlias(true)
                }
            } else {
                // Center the bitmap on a canvas of the outer width/height.
                if (outWidth != 0f && outHeight != 0f &&
                    (width != MathUtils2.round(outWidth) || height != MathUtils2.round(outHeight))
                ) {
                    val resultBitmap = Bitmap.createBitmap(
                        MathUtils2.round(outWidth),
                        MathUtils2.round(outHeight),
                        Bitmap.Config.ARGB_8888
                    )
                    val dx = resultBitmap.width / 2f - width / 2f
                    val dy = resultBitmap.height / 2f - height / 2f
                    Canvas(resultBitmap).drawBitmap(bitmap, dx, dy, null)
                    bitmap = resultBitmap
                }
                return RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply {
                    // The radius is in bitmap pixels, which match view pixels because the bitmap
                    // is the view's size.
                    this.cornerRadius = outRoundedCornerRadius
                    this.setAntiAlias(true)
                }
            }
        }
    }

    /**
     * Settings are applied in order through their setters. Each setter returns early when the
     * value is unchanged, and otherwise marks only parts that already have a source.
     */
    init {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.JTRoundedImageView, defStyleAttr, 0)
        cornerRadius = typedArray.getDimensionPixelSize(StyleableAttrs.JTRoundedImageView_cornerRadius, 0).toFloat()
        setCircle(typedArray.getBoolean(StyleableAttrs.JTRoundedImageView_circle, false))
        mutateBackground = typedArray.getBoolean(StyleableAttrs.JTRoundedImageView_mutateBackground, false)
        typedArray.recycle()
    }

    /**
     * Rounded copies are built at the view's size, so both parts are rebuilt whenever layout
     * reports a change; when the bounds are unchanged the current copies are kept.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!changed) return
        if (originalDrawable != null) {
            imageDirty = true
        }
        if (originalBackgroundDrawable != null) {
            backgroundDirty = true
        }
        updateDrawables()
    }

    /**
     * Stores the caller's background; what is displayed is decided in updateDrawables.
     */
    override fun setBackground(background: Drawable?) {
        setOriginalBackgroundDrawable(background)
    }

    /**
     * An existing ColorDrawable is mutated and recolored in place instead of being replaced. The
     * dirty flag is set directly because passing the same object to setOriginalBackgroundDrawable
     * would return early.
     */
    override fun setBackgroundColor(@ColorInt color: Int) {
        when (originalBackgroundDrawable) {
            is ColorDrawable -> {
                (originalBackgroundDrawable?.mutate() as ColorDrawable).color = color
                backgroundDirty = true
                updateDrawables()
            }
            else -> {
                setOriginalBackgroundDrawable(ColorDrawable(color))
            }
        }
    }

    /**
     * Resource id 0 clears the background.
     */
    override fun setBackgroundResource(@DrawableRes resId: Int) {
        if (resId == 0) {
            setOriginalBackgroundDrawable(null)
        } else {
            setOriginalBackgroundDrawable(AppCompatResources.getDrawable(context, resId))
        }
    }

    private fun setOriginalBackgroundDrawable(originalDrawable: Drawable?) {
        // Passing the same drawable again does nothing, so no rebuild happens.
        if (this.originalBackgroundDrawable == originalDrawable) return
        this.originalBackgroundDrawable = originalDrawable
        backgroundDirty = true
        updateDrawables()
    }

    /**
     * Affects only the image; the background never becomes circular.
     */
    fun setCircle(circle: Boolean) {
        if (this.circle == circle) return
        this.circle = circle
        if (originalDrawable != null) {
            imageDirty = true
        }
        updateDrawables()
    }

    /**
     * A null bitmap clears the image only when the current source is a BitmapDrawable; any other
     * source is kept.
     */
    override fun setImageBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            when (originalDrawable) {
                is BitmapDrawable -> {
                    setOriginalDrawable(null)
                }
            }
            return
        }
        when (originalDrawable) {
            is BitmapDrawable -> {
                // On Android 12 and later the existing BitmapDrawable is mutated and given the new
                // bitmap. On older versions a new BitmapDrawable wraps the bitmap.
                if (SdkVersion.isAtLeastAndroid12()) {
                    (originalDrawable?.mutate() as BitmapDrawable).bitmap = bitmap
                    // Marked directly because the source object has not changed, so
                    // setOriginalDrawable would return early.
                    imageDirty = true
                    updateDrawables()
                } else {
                    setOriginalDrawable(BitmapDrawable(context.resources, bitmap))
                }
            }
            else -> {
                setOriginalDrawable(BitmapDrawable(context.resources, bitmap))
            }
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        setOriginalDrawable(drawable)
    }

    override fun setImageResource(@DrawableRes resId: Int) {
        if (resId == 0) {
            setOriginalDrawable(null)
        } else {
            setOriginalDrawable(AppCompatResources.getDrawable(context, resId))
        }
    }

    private fun setOriginalDrawable(originalDrawable: Drawable?) {
        // Same early return as for the background: re-setting the current drawable does not
        // rebuild it.
        if (this.originalDrawable == originalDrawable) return
        this.originalDrawable = originalDrawable
        imageDirty = true
        updateDrawables()
    }

    /**
     * Rebuilds only the parts marked dirty. The image is rounded only when the view has a nonzero
     * size, circle or a radius is set, and the interceptor does not return true; otherwise the
     * original is shown. The background is rounded only with mutateBackground, a nonzero size and
     * a nonzero radius, and is never circular.
     */
    fun updateDrawables() {
        if (imageDirty) {
            // Cleared before the size check, so a call before layout shows the original; the later
            // onLayout marks it dirty again and rounds it at the real size.
            imageDirty = false
            if (width > 0 && height > 0 && (circle || cornerRadius != 0f)) {
                val origDrawable = originalDrawable
                if (origDrawable != null) {
                    val intercepted = drawableInterceptor?.invoke(origDrawable) ?: false
                    if (intercepted) {
                        super.setImageDrawable(originalDrawable)
                    } else {
                        super.setImageDrawable(
                            createRoundedDrawable(
                                context,
                                origDrawable,
                                width.toFloat(),
                                height.toFloat(),
                                cornerRadius,
                                circle,
                                scaleType
                            )
                        )
                    }
                } else {
                    super.setImageDrawable(originalDrawable)
                }
            } else {
                super.setImageDrawable(originalDrawable)
            }
        }
        if (backgroundDirty) {
            backgroundDirty = false
            val origBackgroundDrawable = originalBackgroundDrawable
            if (mutateBackground &&
                width > 0 && height > 0 && cornerRadius != 0f && origBackgroundDrawable != null
            ) {
                // The background uses the default CENTER_CROP scale type, so it always fills the
                // view before its corners are rounded.
                super.setBackground(
                    createRoundedDrawable(
                        context,
                        origBackgroundDrawable,
                        width.toFloat(),
                        height.toFloat(),
                        cornerRadius
                    )
                )
            } else {
                super.setBackground(originalBackgroundDrawable)
            }
        }
    }
}
