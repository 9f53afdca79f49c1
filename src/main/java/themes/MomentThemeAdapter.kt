/*
 * Shows theme groups as a list of three row kinds: a title, a label, and a row holding its own
 * nested RecyclerView of theme styles. ThemeGroup.getItemType chooses the kind, and convert
 * dispatches to the matching bind method. A nested row reuses the ThemeItemAdapter already on a
 * recycled view instead of creating a new one. setSelectedIndex stores the new value and rebinds
 * only the rows that carry items, so bindNestedList runs again for them.
 */
package themes

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import task.queue.ThemeManager
import app.util2.DensityUtils

internal class MomentThemeAdapter(
    context: Context,
    dataList: List<ThemeGroup>,
    selectedIndex: Int,
    private val clickListener: BaseQuickAdapter.OnItemClickListener
) : BaseMultiItemQuickAdapter<ThemeGroup, BaseViewHolder>(dataList) {

    private val itemWidth = ThemeManager.getInstance().getTheme(context).type
    private var selectedIndex: Int = selectedIndex

    /**
     * These view type numbers must match the ones returned by ThemeGroup.getItemType.
     */
    init {
        addItemType(1, R.layout.item_theme_group_title)
        addItemType(2, R.layout.item_theme_group_label)
        addItemType(3, R.layout.item_theme_group_list)
    }

    override fun convert(holder: BaseViewHolder, item: ThemeGroup) {
        when (holder.itemViewType) {
            1 -> bindTitle(holder, item)
            2 -> bindLabel(holder, item)
            else -> bindNestedList(holder, item)
        }
    }

    /**
     * type is passed to setText as an Int, which BaseViewHolder treats as a string resource id.
     * The first row gets no top margin and every other title gets 8dp; both cases are set because
     * a recycled view keeps its old margin.
     */
    private fun bindTitle(holder: BaseViewHolder, item: ThemeGroup) {
        val titleId = R.id.tv_group_title
        holder.setText(titleId, item.type)

        val tvTitle = holder.getView<View>(titleId)
        val layoutParams = tvTitle.layoutParams as ViewGroup.MarginLayoutParams
        val topMargin = if (holder.bindingAdapterPosition == 0) {
            0
        } else {
            DensityUtils.dpToPx(mContext, 8f)
        }
        // Layout params are reassigned only when the margin changes, which avoids a layout request
        // on every bind.
        if (layoutParams.topMargin != topMargin) {
            layoutParams.topMargin = topMargin
            tvTitle.layoutParams = layoutParams
        }
    }

    private fun bindLabel(holder: BaseViewHolder, item: ThemeGroup) {
        // kind is also used as a string resource id.
        holder.setText(R.id.tv_group_label, item.kind)
    }

    private fun bindNestedList(holder: BaseViewHolder, item: ThemeGroup) {
        val nestedListView = holder.getView<RecyclerView>(R.id.rv_theme_list)
        // A recycled row already has a ThemeItemAdapter and only receives new data. A fresh row
        // gets a new adapter and the shared click listener, and is bound to its RecyclerView. Rows
        // of this kind must carry non-null items, or the !! throws.
        val adapter = nestedListView.adapter as? ThemeItemAdapter
        if (adapter != null) {
            adapter.updateData(mContext, item.items!!, selectedIndex)
        } else {
            val multiAdapter = ThemeItemAdapter(mContext, item.items!!, selectedIndex, itemWidth)
            multiAdapter.setOnItemClickListener(clickListener)
            multiAdapter.bindToRecyclerView(nestedListView)
        }
    }

    fun setSelectedIndex(selectedIndex: Int) {
        // Returns early on an unchanged index, so no rows are rebound.
        if (this.selectedIndex == selectedIndex) {
            return
        }
        this.selectedIndex = selectedIndex
        for ((index, item) in data.withIndex()) {
            // Title and label rows have no items and are skipped.
            if (!item.items.isNullOrEmpty()) {
                notifyItemChanged(index)
            }
        }
    }
}
