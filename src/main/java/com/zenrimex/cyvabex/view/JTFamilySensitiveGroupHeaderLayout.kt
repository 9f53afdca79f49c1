/*
 * Shows a vertical stack of group rows, one per (ServerGroup, count) pair, and reuses row views
 * instead of inflating new ones each time. setSensitiveGroupPairList is the entry point: it drops
 * surplus children, rebinds existing children by position, and appends new rows taken from the
 * pool or built by createGroupView. Removed children return to the pool through this layout's own
 * hierarchy listener. A row tap finds its group by the row's child index in the stored list, so
 * the child order must match that list. An avatar tap reports the group captured at bind time.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.WeakObjectPool
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.tab.JTFamilyTabChatsAdapter

import util.dpToPx
import util.setBadgeCount

import account.Pair

import ids.BrIds
import ids.IdConstantsD
import ids.ResourceIds

class JTFamilySensitiveGroupHeaderLayout(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ViewGroup.OnHierarchyChangeListener {

    /**
     * Receives row and avatar taps; while null, taps are ignored.
     */
    var callBack: GroupHeaderCallBack? = null

    /**
     * Filled by onChildViewRemoved and drained in setSensitiveGroupPairList, so rows removed on
     * one update can be reused on a later one.
     */
    private val viewRecycler = WeakObjectPool<View?>()

    /**
     * The list last passed to setSensitiveGroupPairList; row clicks index into it by child
     * position, and are ignored while it is still null.
     */
    private var groupPairList: List<Pair<ServerGroup, Int>>? = null

    init {
        orientation = VERTICAL

        // Registering itself is what routes every removed child into viewRecycler.
        setOnHierarchyChangeListener(this)
    }

    fun addGroupView(pair: Pair<ServerGroup, Int>, view: View, index: Int, isLast: Boolean) {
        // addViewInLayout with preventRequestLayout set to true skips a layout pass per row;
        // setSensitiveGroupPairList requests a single layout once all rows are updated.
        addViewInLayout(view, index, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT), true)
        bindGroupView(pair, view, isLast)
    }

    fun createGroupView(): View {
        val view = inflate(context, BrIds.sensitiveGroupHeaderItem, null)

        // The group is looked up at click time rather than captured, so a reused view reports
        // whichever group now sits at its position.
        view.findViewById<View>(ResourceIds.viewFamily).setOnClickListener group@{ vClick ->
            val callBack = callBack ?: return@group
            val sensitiveGroupPairList = groupPairList ?: return@group
            val index = indexOfChild(view)
            // An index of -1 means the view is no longer a child; the size check also guards
            // against a list shorter than the children.
            if (index == -1 || index >= sensitiveGroupPairList.size) return@group
            callBack.onGroupClick(vClick, sensitiveGroupPairList[index].first)
        }

        return view
    }

    fun bindGroupView(pair: Pair<ServerGroup, Int>, view: View, isLast: Boolean) {
        val group = pair.first
        val count = pair.second
        view.findViewById<AvatarView>(ResourceIds.avatarView).also {
            it.setGroup(group)
            // Each bind replaces this listener, so the avatar reports the group from the most
            // recent bind.
            it.setOnClickListener { vClick ->
                callBack?.onAvatarClick(vClick, group)
            }
        }
        view.findViewById<AppCompatTextView>(ResourceIds.tvName).text = group.name

        view.findViewById<View>(ResourceIds.tvBadge).also { tvBadge ->
            (tvBadge as TextView).setBadgeCount(count)
        }

        val radius = context.resources.getDimensionPixelSize(IdConstantsD.cornerRadius)

        // The fill color comes from the group id, so a given group keeps the same color across
        // binds.
        val familyColor = JTFamilyTabChatsAdapter.familyColorForUid(group.id)
        val color = ContextCompat.getColor(context, familyColor)
        val viewFamily = view.findViewById<View>(ResourceIds.viewFamily)
        viewFamily.background = MaterialShapeDrawable().apply {
            fillColor = ColorStateList.valueOf(color)
            shapeAppearanceModel = ShapeAppearanceModel.builder().setAllCornerSizes(radius.toFloat()).build()
        }

        // Spacing is recomputed on every bind. For example, when a list grows from 2 to 3 rows,
        // row 1 goes from 2dp to 16dp bottom padding, and new row 2 gets 2dp.
        val paddingBottom = context.dpToPx(if (isLast) 2.0f else 16.0f)
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, paddingBottom)
    }

    override fun onChildViewAdded(parent: View, child: View) {

    }

    override fun onChildViewRemoved(parent: View, child: View) {
        viewRecycler.release(child)
    }

    fun setSensitiveGroupPairList(groupPairList: List<Pair<ServerGroup, Int>>) {
        val childCount = childCount
        val groupCount = groupPairList.size

        // 删除组件
        if (childCount > groupCount) {
            // Example: 5 children and 3 groups removes the children at indices 3 and 4. Each
            // removal reaches onChildViewRemoved, so both views go back to the pool.
            removeViewsInLayout(groupCount, childCount - groupCount)
        }

        // 添加或更新组件
        for (i in 0 until groupCount) {
            // After trimming, getChildAt returns null exactly when i is at or past the current
            // child count, which marks a row that must be appended at index i.
            val view = getChildAt(i)
            val group = groupPairList[i]
            if (view == null) {
                val acquire = viewRecycler.acquire()
                val newView = acquire ?: createGroupView()
                val isLast = i == (groupCount - 1)
                addGroupView(group, newView, i, isLast)
            } else {
                val isLast = i == (groupCount - 1)
                bindGroupView(group, view, isLast)
            }
        }

        // Stored after binding, so click handlers index into the same list the rows now show.
        this.groupPairList = groupPairList
        requestLayout()
    }

    /** Taps on a group row and on its avatar. */
    interface GroupHeaderCallBack {
        fun onGroupClick(view: View, group: ServerGroup)
        fun onAvatarClick(view: View, group: ServerGroup)
    }
}
