/*
 * Shows up to ten comments of a moment as stacked rows, plus a trailing "more" text row when the
 * list was cut. setMomentComments rebinds existing child rows in place, fills missing rows from a
 * weak pool or by inflating new ones, and trims extra rows. The hierarchy listener returns every
 * removed row except the "more" view to the pool. Row click handlers find their comment by child
 * index in commentList, so rows and that list are kept aligned by position.
 */
package com.zenrimex.cyvabex.moment.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zenrimex.cyvabex.WeakObjectPool
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import app.group2.getContactName
import app.listener.ItemCallback
import app.media3.MomentComment
import app.moment.bindCommentText
import app.res.ResourceIds2
import app.res.ResourceIdsPrimary
import app.res.ResourceIdsSecondary
import res.StringRes
import app.res.StyleIds
import app.res.ViewIds
import app.util2.DensityUtils

class MomentCommentFlexboxLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ViewGroup.OnHierarchyChangeListener {

    /**
     * The truncated list last bound. Click handlers index into it by child position.
     */
    var commentList: List<MomentComment>? = null
        private set
    private var callBack: ItemCallback? = null

    /** The row callback, set by the moment list as setCallBack. */
    fun setCallBack(callBack: ItemCallback?) {
        this.callBack = callBack
    }
    private var moreView: TextView? = null

    /**
     * Rows removed from this layout are released here by onChildViewRemoved and reacquired when a
     * later bind needs more rows.
     */
    private val viewPool = WeakObjectPool<View>()
    private val maxComments = 10
    /**
     * A theme attribute resolved once and applied as the background of every inflated row.
     */
    private val listItemBackgroundResId by lazy {
        DensityUtils.resolveResourceId(context, ResourceIdsPrimary.listItemBackground)
    }

    init {
        orientation = VERTICAL
        // Registering itself is what feeds removed rows back into viewPool.
        setOnHierarchyChangeListener(this)
    }

    override fun onChildViewAdded(parent: View, child: View) {}

    override fun onChildViewRemoved(parent: View, child: View) {
        // The "more" view is kept in its own field and is not recycled through the pool
        if (child != moreView) {
            viewPool.release(child)
        }
    }

    /**
     * Binds at most maxComments rows. For example, 12 comments give 10 rows, and the "more" row is
     * shown because 10 < 12.
     */
    fun setMomentComments(commentList: List<MomentComment>) {
        val newComments = if (commentList.size > maxComments) {
            commentList.subList(0, maxComments).toMutableList()
        } else {
            commentList.toMutableList()
        }
        val oldViewCount = childCount
        val newCommentCount = newComments.size
        if (oldViewCount > newCommentCount) {
            // The InLayout variants skip an immediate layout pass; the requestLayout at the end
            // covers all changes made here.
            removeViewsInLayout(newCommentCount, oldViewCount - newCommentCount)
        }
        for (i in 0 until newCommentCount) {
            val oldView = getChildAt(i)
            val commentBean = newComments[i]
            // getChildAt returns null past the last child, so missing rows are appended at index
            // i.
            if (oldView == null) {
                val view = (viewPool.acquire() ?: createCommentView())
                addCommentView(commentBean, view, i)
            } else {
                bindCommentView(commentBean, oldView, i)
            }
        }
        this.commentList = newComments
        updateMoreVisibility(newComments.size < commentList.size)
        // Needed because addViewInLayout and removeViewsInLayout do not request layout themselves.
        requestLayout()
    }

    private fun addCommentView(
        commentBean: MomentComment, view: View, index: Int
    ) {
        addViewInLayout(view, index, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true)
        bindCommentView(commentBean, view, index)
    }

    private fun bindCommentView(commentBean: MomentComment, view: View, index: Int) {
        // INVISIBLE rather than GONE keeps the icon's space, so all rows stay aligned with the
        // first.
        view.findViewById<View>(ViewIds.commentIcon).visibility = if (index == 0) VISIBLE else INVISIBLE
        view.findViewById<AvatarView>(ViewIds.commentAvatar).apply {
            setMessage(commentBean)
            setOnClickListener { v -> callBack?.onItemBound(v, commentBean) }
        }
        view.findViewById<JTNameTextView>(ViewIds.commentName).apply {
            text = commentBean.fromUser.getContactName()
            setStatusObject(commentBean)
        }
        // The pending marker shows only when status is 0 and commentId is -1L; every other
        // combination hides it.
        view.findViewById<View>(ViewIds.commentPending).setVisibility(if (commentBean.status == 0 && commentBean.commentId == -1L) View.VISIBLE else View.GONE)
        bindCommentText(commentBean, view.findViewById(ViewIds.commentContent))
    }

    /**
     * The row listeners look up the row's current index at click time instead of capturing a
     * comment, so a pooled row rebound to another comment still reports the right one.
     */
    private fun createCommentView(): View {
        return View.inflate(context, ResourceIds2.momentCommentItem, null).apply {
            setBackgroundResource(listItemBackgroundResId)
            setOnClickListener {
                callBack?.takeIf { commentList != null }?.apply {
                    val index = indexOfChild(it)
                    // The bounds check drops clicks on a child whose index has no matching entry
                    // in commentList.
                    if (index != -1 && index < commentList!!.size) onItemUnbound(it, commentList!![index])
                }
            }
            setOnLongClickListener {
                callBack?.takeIf { commentList != null }?.apply {
                    val index = indexOfChild(it)
                    // Returns true only when the callback received the comment; otherwise false
                    // lets the long press go unhandled.
                    if (index != -1 && index < commentList!!.size) {
                        onItemSelected(it, commentList!![index])
                        return@setOnLongClickListener true
                    }
                }
                return@setOnLongClickListener false
            }
        }
    }

    /**
     * The "more" view is created once and reused, and always appended after the comment rows. The
     * parent checks keep it from being added twice or removed when absent.
     */
    private fun updateMoreVisibility(visible: Boolean) {
        if (visible && moreView?.parent == null) {
            val view = moreView ?: createMoreView().also { moreView = it }
            addViewInLayout(view, childCount, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true)
        } else if (!visible && moreView?.parent != null) {
            // onChildViewRemoved skips this view, so it stays out of the pool and can be re-added
            // later.
            removeView(moreView)
        }
    }

    private fun createMoreView(): TextView {
        return TextView(context).apply {
            id = ViewIds.moreComments
            setText(StringRes.moreComments)
            setTextAppearance(StyleIds.moreCommentsTextAppearance)
            setTextColor(DensityUtils.resolveColor(context, android.R.attr.textColorSecondary))
            // Relative padding, so the 78dp start inset flips side in right-to-left layouts.
            ViewCompat.setPaddingRelative(
                this,
                DensityUtils.dpToPx(context, 78F),
                DensityUtils.dpToPx(context, 4F),
                DensityUtils.dpToPx(context, 16F),
                DensityUtils.dpToPx(context, 10F)
            )
            setOnClickListener {
                callBack?.onItemRecycled(it)
            }
        }
    }

    /**
     * Any size above zero switches to the highlight color; zero or negative restores the secondary
     * text color.
     */
    fun updateMoreColor(size: Int) {
        moreView?.setTextColor(
            if (size > 0) ContextCompat.getColor(context, ResourceIdsSecondary.moreCommentsHighlight)
            else DensityUtils.resolveColor(context, android.R.attr.textColorSecondary)
        )
    }

    /**
     * True only while the "more" view is attached as a child, not merely once it has been created.
     */
    fun hasMoreView(): Boolean = moreView?.parent != null
}
