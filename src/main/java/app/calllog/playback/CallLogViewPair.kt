package app.calllog.playback

import android.view.View
import com.zenrimex.cyvabex.calllog.CallLog

/**
 * Pairs a call log with the view that shows it.
 */
class CallLogViewPair(val callLog: CallLog, val view: View)
