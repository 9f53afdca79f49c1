package com.zenrimex.cyvabex.moment.ui

import app.media3.MomentComment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

/**
 * Keeps the moment detail page's comment rows in step with the database: each change of the
 * comments' results reaches the adapter as removed, inserted and changed rows, shifted past the
 * adapter's header. The first notification redraws every row. Nothing happens once the page has
 * left its activity.
 */
class MomentItemSelectListener(
    private val fragment: MomentPickerFragment,
    private val adapter: BaseQuickAdapter<MomentComment, BaseViewHolder>
) : OrderedRealmCollectionChangeListener<RealmResults<MomentComment>> {

    override fun onChange(results: RealmResults<MomentComment>, changeSet: OrderedCollectionChangeSet) {
        if (!fragment.isAdded) return
        if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL) {
            adapter.notifyDataSetChanged()
            return
        }
        val header = adapter.headerLayoutCount
        // Deletions are indices into the old list, so they go from the end backwards.
        for (range in changeSet.deletionRanges.reversed()) {
            adapter.notifyItemRangeRemoved(range.startIndex + header, range.length)
        }
        for (range in changeSet.insertionRanges) {
            adapter.notifyItemRangeInserted(range.startIndex + header, range.length)
        }
        for (range in changeSet.changeRanges) {
            adapter.notifyItemRangeChanged(range.startIndex + header, range.length)
        }
    }
}
