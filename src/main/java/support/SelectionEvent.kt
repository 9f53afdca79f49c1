package support

import com.zenrimex.cyvabex.calllog.CallLog

/** A message was checked or unchecked in the chat's selection mode. */
class SelectionEvent(val isSelected: Boolean, val item: CallLog)
