package com.zenrimex.cyvabex.im

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import app.calllog.media.CallLogMediaViewer
import app.calllog2.SystemMessageSpans
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.cyvabex.R
import app.lifecycle.LifecycleFragment
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.imageviewer.chat.JTChatOverlayView
import java.lang.ref.WeakReference

/**
 * The logs of a chat shown outside the chat screen (a forwarded chat history, a public account,
 * the family sensitive-content and kids control notices): one row a log, with its time and its
 * summary text.
 *
 * @param showSender whether each row names its sender, as a history of several people's messages
 * does.
 * @param showTime whether the row's time gives the time of day beside a past date.
 */
class JTChatsListAdapter(
    data: List<CallLog>,
    private val showSender: Boolean,
    private val showTime: Boolean
) : BaseQuickAdapter<CallLog, BaseViewHolder>(R.layout.item_chats_list, data) {

    private var fragmentRef: WeakReference<Fragment>? = null

    /**
     * Rows of photos and videos open them in the media viewer over this fragment when tapped.
     */
    fun attachListener(fragment: Fragment) {
        fragmentRef = WeakReference(fragment)
        setOnItemClickListener { _, view, position -> onRowClick(view, position) }
    }

    override fun convert(helper: BaseViewHolder, item: CallLog) {
        val context = helper.itemView.context
        helper.getView<TextView>(R.id.chats_list_time).text =
            SystemMessageSpans.formatTime(context, item.timestamp, showTime)
        val name = helper.getView<TextView>(R.id.chats_list_name)
        val sender = item.senderName
        name.isVisible = showSender && !sender.isNullOrEmpty()
        name.text = sender
        helper.getView<TextView>(R.id.chats_list_content).text = SystemMessageSpans.getSummary(context, item)
    }

    private fun onRowClick(view: View, position: Int) {
        val fragment = fragmentRef?.get() as? LifecycleFragment ?: return
        val log = getItem(position) ?: return
        if (log.type != "Photo" && log.type != "Movie") return
        CallLogMediaViewer(fragment, listOf(log), view, 0, log.isMovie, JTChatOverlayView(view.context)).show()
    }

    /** Rows are the same log when their log ids match, and unchanged when state and content match. */
    class CallLogDiffCallback(newList: List<CallLog>) : BaseQuickDiffCallback<CallLog>(newList) {
        override fun areItemsTheSame(oldItem: CallLog, newItem: CallLog): Boolean =
            oldItem.logId == newItem.logId

        override fun areContentsTheSame(oldItem: CallLog, newItem: CallLog): Boolean =
            oldItem.state == newItem.state && oldItem.content == newItem.content
    }
}
