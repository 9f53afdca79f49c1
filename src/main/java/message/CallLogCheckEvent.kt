package message

import com.zenrimex.cyvabex.calllog.CallLog

/** A chat row's selection box was checked or cleared in selection mode. */
class CallLogCheckEvent(val callLog: CallLog, val checked: Boolean)
