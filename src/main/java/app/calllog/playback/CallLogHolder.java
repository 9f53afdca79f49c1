/*
 * Wrapper holding one call log in a final field with a getter.
 */
package app.calllog.playback;

import com.zenrimex.cyvabex.calllog.CallLog;

public class CallLogHolder {

    public final CallLog callLog;

    public CallLogHolder(CallLog callLog) {
        this.callLog = callLog;
    }

    public CallLog getCallLog() {
        return callLog;
    }
}
