/*
 * Shows the users who liked a moment as a row of 36dp avatars with 2dp gaps. When the width cannot
 * hold them all, it shows as many as fit and draws the total count after them in onDraw. Binding
 * needs a measured width, so setMomentLikes defers the work with post while the width is still
 * zero. Removed children go to a weak pool through the hierarchy listener. Clicks are handled by
 * its own onTouch, which calls the stored listener only for short taps that land on the avatars or
 * the count.
 */
package com.zenrimex.cyvabex.moment.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.emoji.widget.EmojiAppCompatTextView
import com.zenrimex.cyvabex.WeakObjectPool
import com.zenrimex.cyvabex.view.AvatarView
import app.media3.MomentUser
import app.moment.likeEmojiOrHeart
import app.res.ResourceIds2
import app.res.ViewIds
import app.util2.DensityUtils
import util.isRtlLayout

class MomentLikedFlexboxLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), View.OnTouchListener, ViewGroup.OnHierarchyChangeListener {

    /**
     * The full list, not the truncated one. onTouch and onDraw compare its size with childCount to
     * decide whether the count text is present.
     */
    private var likes: List<MomentUser>? = null

    private val viewPool = WeakObjectPool<View>()
    private val likeSize = DensityUtils.dpToPx(context, 36F)
    private val likeSpacing = DensityUtils.dpToPx(context, 2F)
    private val textPadding by lazy { DensityUtils.dpToPx(context, 4F) }
    private val textPaint by lazy {
        TextPaint().apply {
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
            isFakeBoldText = true
            color = DensityUtils.resolveColor(context, android.R.attr.textColorPrimary)
            textSize =
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, context.resources.displayMetrics)
        }
    }

    init {
        // onDraw draws the like count, so the layout must not skip its own drawing.
        setWillNotDraw(false)
        // onTouch always returns true, so this layout consumes every touch event it receives.
        setOnTouchListener(this)
        setOnHierarchyChangeListener(this)
    }

    override fun onChildViewAdded(parent: View, child: View) {}

    override fun onChildViewRemoved(parent: View, child: View) {
        viewPool.release(child)
    }

    /**
     * The time of the last ACTION_DOWN. An ACTION_UP less than twice the tap timeout later counts
     * as a tap.
     */
    private var lastTapTime = 0L
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            lastTapTime = SystemClock.elapsedRealtime()
        } else if (event.action == MotionEvent.ACTION_UP) {
            if (SystemClock.elapsedRealtime() - lastTapTime < ViewConfiguration.getTapTimeout() * 2) {
                // Only taps on the avatars or on the drawn count trigger the click listener
                val likeList = likes ?: emptyList()
                // Uses the same width formula as onDraw, so the hit area matches what is drawn. At
                // density 1, three avatars give 3*36 + 2*2 = 112px, and the count's width is added
                // only when it is drawn.
                var totalWidth = childCount * likeSize + (childCount - 1) * likeSpacing
                if (childCount < likeList.size) {
                    totalWidth += textPadding + textPaint.measureText(likeList.size.toString()).toInt()
                }
                // In right-to-left layouts the content starts at the right edge, so the hit area
                // is measured back from width.
                if (context.isRtlLayout) {
                    if (event.x > width - totalWidth) {
                        clickListener?.onClick(this)
                    }
                } else {
                    if (event.x < totalWidth) {
                        clickListener?.onClick(this)
                    }
                }
            }
        }
        return true
    }

    fun setMomentLikes(momentLikes: List<MomentUser>) {
        // Zero width means the view has not been laid out yet. An empty list in that state is
        // ignored, so the current children and likes stay as they are.
        if (width == 0) {
            if (momentLikes.isNotEmpty()) {
                post {
                    // Skips the deferred bind if the view was detached before the posted runnable
                    // ran.
                    if (isAttachedToWindow) setMomentLikesImpl(momentLikes)
                }
            }
        } else {
            setMomentLikesImpl(momentLikes)
        }
    }

    private fun setMomentLikesImpl(momentLikes: List<MomentUser>) {
        val oldViewCount = childCount
        var newLikeCount = momentLikes.size
        if (newLikeCount > 0) {
            // When not all avatars fit, leave room for the total count text
            var likeCount = width / (likeSize + likeSpacing)
            if (newLikeCount > likeCount) {
                // Reserves room for the count text; the + likeSpacing allows for the last avatar
                // needing no trailing gap. At density 1, width 200 fits 200/38 = 5. With 12 likes
                // and a 16px count, (200 - 4 - 16 + 2)/38 = 4 avatars are shown.
                newLikeCount =
                    ((width - textPadding - textPaint.measureText(newLikeCount.toString()).toInt() + likeSpacing) / (likeSize + likeSpacing))
                        .coerceAtLeast(0)
                        .coerceAtMost(likeCount)
            } else {
                likeCount = newLikeCount
            }
        }
        if (oldViewCount > newLikeCount) {
            removeViewsInLayout(newLikeCount, oldViewCount - newLikeCount)
        }
        for (i in 0 until newLikeCount) {
            // Indexes at or beyond the old count are treated as missing even if rows were just
            // appended.
            val oldView = if (i < oldViewCount) {
                getChildAt(i)
            } else null
            val likeUser = momentLikes[i]
            if (oldView == null) {
                // A pooled view is rebound before being added; a new one is inflated and bound
                // inside createLikeView.
                val view = viewPool.acquire()
                if (view == null) {
                    addViewInLayout(
                        createLikeView(likeUser), i, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true
                    )
                } else {
                    bindRecycledLikeView(likeUser, view, i)
                }
            } else {
                bindLikeView(likeUser, oldView)
            }
        }
        likes = momentLikes
        requestLayout()
    }

    /**
     * Binds first and then inserts at index, keeping child order equal to list order.
     */
    private fun bindRecycledLikeView(likeUser: MomentUser, view: View, index: Int) {
        bindLikeView(likeUser, view)
        addViewInLayout(view, index, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true)
    }

    private fun createLikeView(data: MomentUser): View {
        return View.inflate(context, ResourceIds2.momentLikeItem, null).apply {
            bindLikeView(data, this)
        }
    }

    private fun bindLikeView(data: MomentUser, view: View) {
        view.findViewById<AvatarView>(ViewIds.likeAvatar).apply {
            setPreview(data)
        }
        view.findViewById<EmojiAppCompatTextView>(ViewIds.likeEmoji).apply {
            text = data.likeEmojiOrHeart()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val likeList = likes ?: emptyList()
        // Draw the total like count after the avatars when not all of them are shown
        if (childCount < likeList.size) {
            // Must match the width formula in onTouch. The x passed to drawText is the text's
            // center because textPaint uses Align.CENTER.
            val totalWidth = childCount * likeSize + (childCount - 1) * likeSpacing
            val text = likeList.size.toString()
            val measuredWidth = textPaint.measureText(text).toInt()
            // The y value places the baseline at height/2 - (ascent + descent)/2, which centers
            // the glyphs vertically.
            canvas.drawText(
                text,
                if (context.isRtlLayout) width - (totalWidth + textPadding + measuredWidth / 2).toFloat() else
                    (totalWidth + textPadding + measuredWidth / 2).toFloat(),
                height / 2 - (textPaint.ascent() + textPaint.descent()) / 2,
                textPaint
            )
        }
    }

    /**
     * Stored instead of being passed to super, so View's own click handling never fires. Only
     * onTouch invokes this listener.
     */
    private var clickListener: OnClickListener? = null
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }
}
