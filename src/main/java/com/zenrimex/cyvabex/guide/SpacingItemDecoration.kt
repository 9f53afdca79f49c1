/*
 * A RecyclerView decoration that insets each item on its leading edge by a spacing converted from
 * dp to pixels. The first item gets no inset unless the layout is a grid. RTL is checked once when
 * the decoration is built.
 */
package com.zenrimex.cyvabex.guide

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.DensityUtils
import app.util2.IntentUtils

class SpacingItemDecoration(context: Context, spacingDp: Float) :
    RecyclerView.ItemDecoration() {
    private val offset = DensityUtils.dpToPx(context, spacingDp)
    private val isRtl = IntentUtils.isRtlLayout(context)

    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State) {

        //first item gets no leading offset, except in a grid
        if (parent.getChildAdapterPosition(view) == 0 && parent.layoutManager !is GridLayoutManager) return

        // In right-to-left layouts the leading side is the right one; the other sides of outRect
        // stay at 0.
        if (isRtl) {
            outRect.right = offset
        } else {
            outRect.left = offset
        }
    }
}
