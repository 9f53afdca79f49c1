package com.zenrimex.cyvabex.im

import android.view.View
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.calllog.CallLog
import org.json.JSONObject

/**
 * A read-only list of messages: a forwarded chat history, or an official account's messages. A
 * live realm list keeps the rows current; a plain list is replaced through setNewDiffData.
 *
 * @param showSender whether each row names its sender, as a history of several people needs.
 * @param selectMode whether a tap selects the row instead of opening it.
 */
class JTChatsListAdapter(data: List<CallLog>?, private val showSender: Boolean, private val selectMode: Boolean) :
  BaseQuickAdapter<CallLog, BaseViewHolder>(R.layout.item_chats_list, data) {

  /** The rows that a tap selected, in selection mode. */
  val selected = LinkedHashSet<CallLog>()

  override fun convert(helper: BaseViewHolder, item: CallLog) {
    helper.getView<View>(R.id.tv_sender).visibility = if (showSender) View.VISIBLE else View.GONE
    helper.setText(R.id.tv_sender, item.senderName ?: "")
    helper.setText(R.id.tv_content, contentText(item, helper.itemView))
    helper.itemView.isSelected = selectMode && selected.contains(item)
  }

  /** Text messages show their text; any other message shows its type. */
  private fun contentText(log: CallLog, view: View): CharSequence = when (log.type) {
    "Text", "At", "AtSelf", "AtAll" -> log.content ?: ""
    else -> view.context.getString(R.string.message_type_label, log.type)
  }

  /** Taps on the rows go to the page that shows the list: a forwarded history opens as its own page. */
  fun attachListener(fragment: Fragment) {
    setOnItemClickListener { _, _, position -> onRowClick(fragment, position) }
  }

  private fun onRowClick(fragment: Fragment, position: Int) {
    val log = getItem(position) ?: return
    if (selectMode) {
      if (!selected.remove(log)) selected.add(log)
      notifyItemChanged(position)
      return
    }
    if (log.type == "ChatHistory" && fragment is FragmentNavigator) {
      val chatList = try {
        JSONObject(log.content).getJSONArray("chatList")
      } catch (e: Throwable) {
        return
      }
      ChatHistoryFragment.openChatHistory(fragment, chatList)
    }
  }

  /** Rows are the same message when their imdn ids match, and unchanged when content and state match. */
  class CallLogDiffCallback(newList: List<CallLog>) : BaseQuickDiffCallback<CallLog>(newList) {
    override fun areItemsTheSame(oldItem: CallLog, newItem: CallLog): Boolean = oldItem.imdnId == newItem.imdnId

    override fun areContentsTheSame(oldItem: CallLog, newItem: CallLog): Boolean =
      oldItem.content == newItem.content && oldItem.state == newItem.state
  }
}
