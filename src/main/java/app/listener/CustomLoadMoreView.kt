/*
 * Supplies the layout and view ids for a list's load-more footer, and can paint a background
 * resource onto the footer before the base class binds it.
 */
package app.listener

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView

import app.res.ResourceIds2
import app.res.ViewIds

class CustomLoadMoreView(private val backgroundResId: Int = -1) : LoadMoreView() {

    override fun getLayoutId(): Int {
        return ResourceIds2.loadMoreLayout
    }

    override fun getLoadingViewId(): Int {
        return ViewIds.loadingView
    }

    override fun getLoadFailViewId(): Int {
        return ViewIds.loadFailView
    }

    override fun getLoadEndViewId(): Int {
        return 0
    }

    override fun convert(holder: BaseViewHolder) {
        // The default of -1 means no background is applied.
        if (this.backgroundResId != -1) {
            holder.itemView.setBackgroundResource(this.backgroundResId)
        }
        super.convert(holder)
    }
}
