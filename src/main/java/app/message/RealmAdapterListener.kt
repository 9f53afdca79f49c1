/*
 * Forwards each Realm ordered-collection change delivery to a RecyclerView adapter as range
 * notifications, shifting positions past a fixed number of header rows. onChange goes through
 * applyChangeSet, which subclasses may extend. The hooks onItemCountChanged and onAfterUpdate then
 * let subclasses react. Every adapter call is skipped when no adapter was given.
 */
package app.message

import androidx.recyclerview.widget.RecyclerView
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

/**
 * 监听 Realm 集合上数据的变化，变化时更新[RecyclerView.Adapter]上的数据。
 *
 * @param headerCount 头部个数。
 */
open class RealmAdapterListener @JvmOverloads constructor(
    private val adapter: RecyclerView.Adapter<*>? = null,
    protected val headerCount: Int = 0,
    private val payload: Any? = null
) : OrderedRealmCollectionChangeListener<RealmResults<*>> {

    override fun onChange(list: RealmResults<*>, changeSet: OrderedCollectionChangeSet) = applyChangeSet(list, changeSet)

    /** Applies one delivery to the adapter; subclasses add their own steps after calling it. */
    protected open fun applyChangeSet(list: RealmResults<*>, changeSet: OrderedCollectionChangeSet) = changeSet.apply(list)

    private fun OrderedCollectionChangeSet.apply(list: RealmResults<*>) {
        // The first delivery has no ranges, so the whole list is refreshed and reported as the
        // initial count.
        if (state == OrderedCollectionChangeSet.State.INITIAL) {
            adapter?.notifyDataSetChanged()
            onItemCountChanged(list.size, true)

        } else {
            val deletions = deletionRanges
            // Removals run from the last range backwards so that earlier removals don't shift the
            // start indexes of later ones. With ranges at 2 and 7, position 7 is removed first.
            for (i in deletions.indices.reversed()) {
                val range = deletions[i]
                // Positions are offset by the headers: a range starting at 0 with headerCount 1
                // starts at adapter position 1.
                adapter?.notifyItemRangeRemoved(range.startIndex + headerCount, range.length)
            }
            val insertions = insertionRanges
            for (range in insertions) {
                adapter?.notifyItemRangeInserted(range.startIndex + headerCount, range.length)
            }
            for (range in changeRanges) {
                // The constructor's payload lets bound views take a partial update.
                adapter?.notifyItemRangeChanged(range.startIndex + headerCount, range.length, payload)
            }

            // Compares the number of ranges, not items. For example, two deletion ranges and one
            // insertion range trigger the callback with the new size.
            if (deletions.size != insertions.size) {
                onItemCountChanged(list.size, false)
            }
        }
        // Runs after both the initial and the incremental branch.
        onAfterUpdate(list)
    }

    /**
     * Adapter中数据更新后调用
     */
    protected open fun onAfterUpdate(list: RealmResults<*>) {}

    /**
     * 初次赋值，或删除与插入的区段数不同时调用
     * @param count 集合当前的条目数
     * @param initial 是否是初次赋值进来
     */
    protected open fun onItemCountChanged(count: Int, initial: Boolean) {}
}
