package com.zenrimex.cyvabex.im

import android.view.View

/** What the chat's message list tells the screen: taps, long presses and taps on a row's media. */
interface ChatListCallback {
  fun onItemClick(view: View, position: Int)

  fun onItemLongClick(view: View, position: Int)

  fun onMediaClick(view: View, position: Int)
}
