package com.zenrimex.cyvabex.im.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chat.holder.NoticeTextHolder
import com.zenrimex.cyvabex.im.ChatSupportFragment

/** The kids-mode notice about a friend request of the child ("kidsFriendControl"). */
class JTKidsFriendControlMessageHolder(
    itemView: View,
    viewType: Int,
    fragment: ChatSupportFragment,
    recyclerView: RecyclerView
) : NoticeTextHolder(itemView, viewType, fragment, recyclerView)
