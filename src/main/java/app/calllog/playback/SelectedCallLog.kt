/*
 * Pairs a call log entry with its selected flag.
 */
package app.calllog.playback

import com.zenrimex.cyvabex.calllog.CallLog

class SelectedCallLog(val selected: Boolean, val callLog: CallLog)
