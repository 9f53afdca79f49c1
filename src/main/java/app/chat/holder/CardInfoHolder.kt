package app.chat.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenrimex.cyvabex.im.ChatSupportFragment

/** The fixed guide card ("GuideFixed") at the head of a chat, showing its text. */
class CardInfoHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : NoticeTextHolder(itemView, viewType, fragment, recyclerView)
