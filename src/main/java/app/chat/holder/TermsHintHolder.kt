package app.chat.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zenrimex.cyvabex.im.ChatSupportFragment

/**
 * The row of a log that has no row of its own (discounts, system links, unknown types): its summary
 * text with the links in it.
 */
class TermsHintHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : NoticeTextHolder(itemView, viewType, fragment, recyclerView)
