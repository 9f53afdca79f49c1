package message

import com.zenrimex.cyvabex.calllog.CallLog

/** A sender's avatar on a chat row was tapped or long-pressed. */
class AvatarClickEvent(val message: CallLog, val isLongClick: Boolean)
