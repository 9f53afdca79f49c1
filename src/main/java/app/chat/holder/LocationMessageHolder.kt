package app.chat.holder

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.im.ChatSupportFragment
import org.json.JSONObject

/**
 * A shared location: the place's name, and its address under it (the "name" and "address" that
 * MessageSender.locationToJson writes). A tap opens it as every message row does.
 */
class LocationMessageHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : ChatMessageViewHolder(itemView, viewType, fragment, recyclerView) {

    private val nameView: TextView? = itemView.findViewById(ViewIds.message_content)
    private val addressView: TextView? = itemView.findViewById(ViewIds.secondaryText)

    override fun bind(log: CallLog, selectionMode: Boolean) {
        super.bind(log, selectionMode)
        val place = try {
            JSONObject(log.content)
        } catch (e: Exception) {
            JSONObject()
        }
        val name = place.optString("name")
        val address = place.optString("address")
        nameView?.text = name.ifEmpty { address }
        addressView?.text = address
        addressView?.isVisible = name.isNotEmpty() && address.isNotEmpty()
    }
}
