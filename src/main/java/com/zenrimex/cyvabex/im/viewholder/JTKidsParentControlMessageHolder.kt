package com.zenrimex.cyvabex.im.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chat.holder.NoticeTextHolder
import app.res.ViewIds
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.im.ChatSupportFragment

/**
 * The parent's request of a kids-mode change ("kidsParentControl"): its text, with an allow and a
 * deny button that answer it (JTKidsParentControlManager.approveCallLog).
 */
class JTKidsParentControlMessageHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : NoticeTextHolder(itemView, viewType, fragment, recyclerView) {

    private val allowView: TextView? = itemView.findViewById(ViewIds.valueText)
    private val denyView: TextView? = itemView.findViewById(ViewIds.labelText)

    override fun bind(log: CallLog, selectionMode: Boolean) {
        super.bind(log, selectionMode)
        allowView?.setOnClickListener { JTKidsParentControlManager.approveCallLog(log, true).subscribe() }
        denyView?.setOnClickListener { JTKidsParentControlManager.approveCallLog(log, false).subscribe() }
    }
}
