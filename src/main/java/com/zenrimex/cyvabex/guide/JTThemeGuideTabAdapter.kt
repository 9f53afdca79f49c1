/*
 * A horizontal theme picker adapter that draws each ThemeStyle with its preview image, an animated
 * badge, a VIP badge and a tinted selection ring. The selected index is held in one field. Setting
 * it scrolls the list only when the chosen row is not fully visible and then rebinds every row, so
 * the old ring clears and the new one appears.
 */
package com.zenrimex.cyvabex.guide

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.res.ResourceIds
import app.res.ViewIds
import app.util2.DrawableUtils
import task.queue.ThemeStyle

class JTThemeGuideTabAdapter(data: MutableList<ThemeStyle>, layoutResId: Int, selectedPosition: Int) : BaseQuickAdapter<ThemeStyle, BaseViewHolder>(layoutResId, data) {
    private var mSelectedPosition: Int = 0

    init {
        mSelectedPosition = selectedPosition
    }

    override fun convert(helper: BaseViewHolder, item: ThemeStyle) {
        // The ring is tinted with the item's own colour, and only on the selected row; other rows
        // just have it hidden below.
        if (helper.layoutPosition == mSelectedPosition) {
            helper.setImageDrawable(ViewIds.iv_selected, DrawableUtils.tintDrawable(AppCompatResources.getDrawable(mContext, ResourceIds.bg_theme_selected), item.getColor()))
        }

        helper.setImageDrawable(ViewIds.iv_theme, item.getPrimaryDrawable(mContext))
            .setVisible(ViewIds.iv_selected, helper.layoutPosition == mSelectedPosition)
            .setVisible(ViewIds.iv_animated, item.isAnimated)

        // The lookup is nullable, so a layout without iv_vip skips the badge.
        val vipIv = helper.getView<AppCompatImageView?>(ViewIds.iv_vip)
        vipIv?.setVisibility(if (item.isHighlighted) View.VISIBLE else View.GONE)
        helper.itemView.setContentDescription(mContext.getString(item.iconRes))
    }

    /**
     * BaseQuickAdapter's getItem gives null when the index is outside the data, for example when
     * the selection is -1.
     */
    val selectedItem: ThemeStyle?
        get() = getItem(mSelectedPosition)

    var selectedPosition: Int
        get() = mSelectedPosition
        set(selectedPosition) {
        if (mSelectedPosition != selectedPosition) {
            mSelectedPosition = selectedPosition
            // A negative position clears the selection without any scrolling.
            if (selectedPosition >= 0) {
                // The cast also accepts a GridLayoutManager, because it is a subclass of
                // LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val first = layoutManager.findFirstCompletelyVisibleItemPosition()
                val last = layoutManager.findLastCompletelyVisibleItemPosition()
                // With first=2 and last=5, selecting 7 scrolls while selecting 4 does not; a -1
                // bound means no row is fully visible, so that side is not tested.
                if ((first != -1 && first > selectedPosition) || (last != -1 && last < selectedPosition)) {
                    recyclerView.scrollToPosition(selectedPosition)
                }
            }
            // A full refresh is needed because both the old and the new selected rows must rebind.
            notifyDataSetChanged()
        }
    }
}
