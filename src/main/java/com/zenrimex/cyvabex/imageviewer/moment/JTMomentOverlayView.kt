/*
 * Overlay for the moment image viewer that adds a page indicator bound to a ViewPager2 to the
 * usual close, more and action controls. The close button and the bottom area start out as the
 * layout leaves them, and become visible only through setCloseClickListener and showBottomView.
 * Both bindIndicator and setupActions end by calling updateActionMargin, so the action's bottom
 * margin comes out the same whichever of the two is called first. The action's look follows the
 * same VipGate rule as the chat overlay.
 */
package com.zenrimex.cyvabex.imageviewer.moment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.zenrimex.cyvabex.view.JTWindowInsetsConstraintLayout
import com.zenrimex.cyvabex.view.VectorCompatTextView
import com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator
import res.R
import app.util2.DensityUtils
import app.vip.VipGate

class JTMomentOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    JTWindowInsetsConstraintLayout(context, attrs, defStyleAttr) {

    private val contentView: View

    private var moreView: View? = null
    private var indicator: CircleLoopViewPage2Indicator? = null
    private var actionView: View? = null
    private var actionTextView: VectorCompatTextView? = null
    /**
     * Defaults to true, which keeps the action margin at 10dp until setupActions passes false.
     */
    private var showIndicator: Boolean = true

    init {
        inflate(context, R.layout.jt_moment_overlay_view, this)
        contentView = findViewById(R.id.cl_content)
    }

    fun setCloseClickListener(onClickListener: View.OnClickListener) {
        // Making the button visible here means a close button with no listener never shows.
        findViewById<View>(R.id.iv_close).let {
            it.visibility = View.VISIBLE
            it.setOnClickListener(onClickListener)
        }
    }

    fun bindIndicator(viewPager: ViewPager2) {
        indicator = findViewById<CircleLoopViewPage2Indicator>(R.id.clvi_indicator).also {
            it.visibility = View.VISIBLE
            // Passing currentItem makes the indicator start on the page already showing rather
            // than on the first page.
            it.bindViewPager(viewPager, viewPager.currentItem)
        }
        // Binding makes indicator non-null, which can change the margin chosen if setupActions
        // already ran.
        updateActionMargin()
    }

    fun showBottomView() {
        findViewById<View>(R.id.rl_bottom).also {
            it.visibility = View.VISIBLE
        }
    }

    fun setMoreClickListener(onClickListener: View.OnClickListener) {
        moreView = findViewById<View>(R.id.iv_more).also {
            it.setOnClickListener(onClickListener)
        }
    }

    /**
     * The showIndicator flag stored here is read only by updateActionMargin.
     */
    fun setupActions(showIndicator: Boolean, clickListener: View.OnClickListener) {
        actionTextView = findViewById(R.id.vctv_action)
        actionView = findViewById<View>(R.id.cl_action).also {
            it.setOnClickListener(clickListener)
        }
        this.showIndicator = showIndicator
        updateActionMargin()
    }

    fun setMoreVisible(visible: Boolean) {
        moreView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun updateActionState(visible: Boolean) {
        // Returns early unless setupActions has run.
        val av = actionView ?: return
        val att = actionTextView ?: return
        if (!visible) {
            av.visibility = View.GONE
        } else {
            av.visibility = View.VISIBLE
            if (VipGate.isVip()) {
                av.isEnabled = false
                att.setVectorDrawableStart(R.drawable.ic_gallery_text)
                att.text = context.getString(R.string.item_gallery)
                att.setBackgroundColor(ContextCompat.getColor(context, R.color.colorBackgroundFloating))
            } else {
                av.isEnabled = true
                att.setVectorDrawableStart(R.drawable.ic_change_background)
                att.text = context.getString(R.string.item_change_background)
                att.setBackgroundResource(R.drawable.bg_overlay_action)
            }
        }
    }

    fun setVisibleInternal(visible: Boolean) {
        super.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    // Only the content container follows visibility changes; setVisibleInternal toggles the whole overlay.
    override fun setVisibility(visibility: Int) {
        contentView.visibility = visibility
    }

    // Lifts the action button above the indicator when one is bound and not flagged otherwise.
    fun updateActionMargin() {
        // Without an action view there is nothing to move, so a call from bindIndicator before
        // setupActions is a no-op until setupActions calls again.
        val ac = actionView ?: return
        val bottomMargin = DensityUtils.dp2px(
            context, if (showIndicator || indicator == null) {
                10f
            } else {
                56f
            }
        )
        // Assumes the action sits directly in a ConstraintLayout; any other parent's params would
        // make this cast throw.
        val lp = ac.layoutParams as ConstraintLayout.LayoutParams
        // Reassigning layoutParams requests a new layout, so it is skipped when the margin already
        // matches.
        if (lp.bottomMargin != bottomMargin) {
            lp.bottomMargin = bottomMargin
            ac.layoutParams = lp
        }
    }
}
