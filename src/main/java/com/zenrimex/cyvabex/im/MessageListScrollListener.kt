/*
 * Adds up net vertical scroll in the fragment's selectedIndex. When scrolling stops, it autoplays
 * one ChatHolder among the rows that are fully visible. It scans top-down after a net positive dy
 * and bottom-up otherwise. It also tells the mention panel whether a scroll is under way.
 */
package com.zenrimex.cyvabex.im

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.holder.ChatHolder

class MessageListScrollListener(private val fragment: ChatSupportFragment) :
    RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        fragment.getMentionPanel()?.setScrolling(newState != 0)
        // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the scan runs only once the list has come
        // to rest.
        if (newState == 0) {
            val lm = recyclerView.layoutManager as LinearLayoutManager
            val first = lm.findFirstCompletelyVisibleItemPosition()
            val last = lm.findLastCompletelyVisibleItemPosition()
            // The sign of the accumulated scroll decides whether to search from the top or the bottom
            if (fragment.selectedIndex > 0) {
                for (index in first..last) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(index)
                    if (holder is ChatHolder) {
                        holder.autoPlay(true)
                        break
                    }
                }
            } else {
                for (index in last downTo first) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(index)
                    if (holder is ChatHolder) {
                        holder.autoPlay(true)
                        break
                    }
                }
            }
            // Resetting here makes the next gesture start adding up from zero.
            fragment.selectedIndex = 0
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Called for each scroll step, so the running sum reflects the net direction of the whole
        // gesture.
        fragment.selectedIndex = fragment.selectedIndex + dy
    }
}
