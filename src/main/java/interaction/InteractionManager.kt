package interaction

import app.group.CallController
import app.util2.LogUtil
import com.cyvabex.cloud.lemon.MtcCall
import com.cyvabex.cloud.lemon.MtcConstants

/**
 * Gestures the user makes in a call for the peer to see. They go to the peer of the current call
 * over the call's reliable stream data, as the call's other shared actions (doodle, games,
 * recording) do.
 */
object InteractionManager {

    private const val TAG = "InteractionManager"

    /** The stream data type of a raised hand; the value 1 is the hand up, as a conference member's isHandsUp. */
    const val RAISE_HAND_KEY = "raise_hand"

    /** Raises the user's hand to the peer; false when there is no call or the send fails. */
    fun raiseHand(): Boolean {
        val call = CallController.getInstance().getCurrentCall()
        if (call == null || call.callId == -1) {
            return false
        }
        val ret = MtcCall.Mtc_CallSendStreamData(call.callId, true, RAISE_HAND_KEY, "1")
        if (ret != MtcConstants.ZOK) {
            LogUtil.error(TAG, "raiseHand failed, ret = $ret")
            return false
        }
        return true
    }
}
