package com.zenrimex.cyvabex.im.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.holder.NoticeTextHolder
import com.zenrimex.cyvabex.im.ChatSupportFragment

/** The family-mode notice that sensitive content was found in the chat ("SensitivityControl"). */
class JTSensitivityMessageHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : NoticeTextHolder(itemView, viewType, fragment, recyclerView)
