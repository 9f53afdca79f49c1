/*
 * Lists the three states a call recording can be in; getAllStates returns a fresh array of them in
 * declaration order.
 */
package recording;

public enum CallRecordingState {
    CallRecordingStateRequesting,
    CallRecordingStateRecording,
    CallRecordingStateStopped;

    public static CallRecordingState[] getAllStates() {
        return new CallRecordingState[] {
            CallRecordingStateRequesting,
            CallRecordingStateRecording,
            CallRecordingStateStopped
        };
    }

}
