/*
 * Shows theme styles in a list and sizes each image from a given width minus a margin on both
 * sides. convert sets the image width, then the background and three indicator views for each
 * style. updateData recomputes the size and replaces the data only when something it compares has
 * changed.
 */
package themes

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import app.res.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import task.queue.ThemeStyle

internal class ThemeItemAdapter(
    context: Context,
    dataList: List<ThemeStyle>,
    width: Int,
    private val selectedId: Int
) : BaseQuickAdapter<ThemeStyle, BaseViewHolder>(R.layout.item_theme_style, dataList) {

    private var itemMargin: Int
    private var itemSize: Int
    private var itemScale: Float

    init {
        itemMargin = context.resources.getDimensionPixelSize(R.dimen.theme_item_margin)
        // Both margins come off the width: a width of 300 with a margin of 10 gives 280.
        itemSize = width - 2 * itemMargin
        itemScale = context.getString(R.string.theme_item_scale).toFloat()
    }

    override fun convert(holder: BaseViewHolder, item: ThemeStyle) {
        val ivItem = holder.getView<AppCompatImageView>(R.id.iv_theme_background)
        // The width is set only when it differs, so rebinding a recycled view does not request a
        // layout each time.
        if (ivItem.layoutParams.width != itemSize) {
            val layoutParams = ivItem.layoutParams
            layoutParams.width = itemSize
            ivItem.layoutParams = layoutParams
        }
        holder
            .setImageDrawable(R.id.iv_theme_background, item.getBackgroundDrawable(mContext))
            .setGone(R.id.iv_theme_highlight, item.isHighlighted)
            .setGone(R.id.iv_theme_animated, item.isAnimated)
            .setGone(R.id.iv_theme_selected, selectedId == item.type)
    }

    fun updateData(context: Context, dataList: List<ThemeStyle>, width: Int) {
        val itemMargin = context.resources.getDimensionPixelSize(R.dimen.theme_item_margin)
        val itemSize = width - 2 * itemMargin
        val scale = context.getString(R.string.theme_item_scale).toFloat()
        // Both the current and the new list must be non-empty, because first() throws otherwise.
        // Only the first elements' type is compared, so lists that start with the same type count
        // as the same.
        val isSameType = data.first().type == dataList.first().type
        // Nothing changed, keep the current data
        if (isSameType && this.itemMargin == itemMargin && this.itemSize == itemSize && itemScale == scale) {
            return
        }
        this.itemMargin = itemMargin
        this.itemSize = itemSize
        this.itemScale = scale
        // setNewData replaces the list, while selectedId stays the value given at construction.
        setNewData(dataList)
    }
}
