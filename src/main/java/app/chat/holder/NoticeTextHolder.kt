package app.chat.holder

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.calllog2.SystemMessageSpans
import app.res.ViewIds
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.im.ChatSupportFragment

/**
 * A row that shows a log as its summary text (SystemMessageSpans), with the links in it clickable:
 * the base of the notice rows that have no content of their own to lay out.
 */
open class NoticeTextHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : ChatMessageViewHolder(itemView, viewType, fragment, recyclerView) {

    protected val textView: TextView? = itemView.findViewById(ViewIds.message_content)

    init {
        textView?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bind(log: CallLog, selectionMode: Boolean) {
        super.bind(log, selectionMode)
        textView?.text = SystemMessageSpans.getSummary(context, log)
    }
}
