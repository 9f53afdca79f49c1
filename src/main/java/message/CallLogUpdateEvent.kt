package message

import com.zenrimex.cyvabex.calllog.CallLog

/** A shown log changed and its row is drawn again. */
class CallLogUpdateEvent(val callLog: CallLog)
