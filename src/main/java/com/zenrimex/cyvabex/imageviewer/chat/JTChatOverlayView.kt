/*
 * Inflates a chat overlay into an insets-aware constraint layout and exposes click-listener hooks,
 * visibility toggles and an action button whose look depends on VipGate.isVip(). The content and
 * bottom views are found once at construction, while the close, more and action views stay null
 * until their listener setters run. Because of that, the matching visibility and update calls
 * change nothing unless the listener setters were called first.
 */
package com.zenrimex.cyvabex.imageviewer.chat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.zenrimex.cyvabex.view.JTWindowInsetsConstraintLayout
import com.zenrimex.cyvabex.view.VectorCompatTextView
import res.R
import app.vip.VipGate

/**
 * The whole overlay is hidden through setInfoVisible, while setVisibility affects only the
 * content container. Close, more and action views are looked up only when their listeners are set.
 */
class JTChatOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    JTWindowInsetsConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Assigned in init, so never null afterward.
     */
    private val contentView: View
    private val bottomView: View

    /**
     * Null until setCloseClickListener runs, so setCloseVisible does nothing before then.
     */
    private var closeView: View? = null
    private var moreView: View? = null
    private var actionView: View? = null
    private var actionTextView: VectorCompatTextView? = null

    init {
        // Attaches the layout to this view, so the findViewById calls below search its children;
        // the lookups must come after it.
        inflate(context, R.layout.jt_chat_overlay_view, this)
        contentView = findViewById(R.id.cl_content)
        bottomView = findViewById(R.id.rl_bottom)
    }

    fun setCloseClickListener(onClickListener: View.OnClickListener) {
        closeView = findViewById<View>(R.id.iv_close).also {
            it.setOnClickListener(onClickListener)
        }
    }

    fun setMoreClickListener(onClickListener: View.OnClickListener) {
        moreView = findViewById<View>(R.id.iv_more).also {
            it.setOnClickListener(onClickListener)
        }
    }

    fun setActionClickListener(clickListener: View.OnClickListener) {
        // Also fills actionTextView, so updateActionState needs only this setter before it works.
        actionTextView = findViewById(R.id.vctv_action)
        actionView = findViewById<View>(R.id.cl_action).also {
            it.setOnClickListener(clickListener)
        }
    }

    fun setCloseVisible(visible: Boolean) {
        closeView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBottomVisible(visible: Boolean) {
        bottomView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setMoreVisible(visible: Boolean) {
        moreView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Returns early if setActionClickListener was never called. When visible, a VIP user gets a
     * disabled gallery label on a solid floating color, and anyone else gets an enabled
     * change-background label with a drawable background.
     */
    fun updateActionState(visible: Boolean) {
        val av = actionView ?: return
        val att = actionTextView ?: return
        if (!visible) {
            av.visibility = View.GONE
        } else {
            av.visibility = View.VISIBLE
            if (VipGate.isVip()) {
                // A disabled view does not fire its click listener, so the VIP state shows the
                // label without acting on taps.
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

    fun setInfoVisible(visible: Boolean) {
        // Calling super skips the override below, so the whole overlay changes, not just the
        // content.
        super.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    // Only the content container follows visibility changes; setInfoVisible toggles the whole overlay.
    override fun setVisibility(visibility: Int) {
        contentView.visibility = visibility
    }
}
