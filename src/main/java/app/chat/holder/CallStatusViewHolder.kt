/*
 * Binds a call-log chat row by adding a status line: incoming entries show a string formatted with
 * the entry's name, and all others show a fixed string.
 */
package app.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.im.ChatSupportFragment
import app.res.StringIds
import app.res.ViewIds
import org.json.JSONException

class CallStatusViewHolder(itemView: View, viewType: Int, fragment: ChatSupportFragment, recyclerView: RecyclerView) :
    ChatMessageViewHolder(itemView, viewType, fragment, recyclerView) {

    private val statusView: TextView = itemView.findViewById(ViewIds.statusText)

    @Throws(JSONException::class)
    override fun bind(data: CallLog, last: Boolean) {
        // The base bind runs first, and this holder then only sets the status text.
        super.bind(data, last)

        statusView.text = if (data.isIncoming) {
            context.getString(StringIds.callStatusWithName, data.name)
        } else {
            context.getString(StringIds.callStatus)
        }
    }
}
