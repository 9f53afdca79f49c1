package message

import android.view.View

/** A tap or a long press on a row of the chat's list. */
class ChatItemEvent(val view: View, val position: Int, val isLongClick: Boolean)
