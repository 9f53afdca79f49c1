/*
 * Carries an incoming-call event: an int type given at construction plus an optional call id and
 * server call id.
 */
package app.event;

/**
 * 来电相关事件
 */
public class CallIncomingEvent {

    public int type;
    public int callId;
    public String serverCallId;

    public CallIncomingEvent(int type) {
        this.type = type;
    }

    public String getServerCallId() {
        return serverCallId;
    }

    public int getType() {
        return type;
    }

    /**
     * The setters return this so the ids can be chained after construction.
     */
    public CallIncomingEvent setCallId(int callId) {
        this.callId = callId;
        return this;
    }

    public CallIncomingEvent setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
        return this;
    }

    @Override
    public String toString() {
        return "CallIncomingEvent{" +
                "type=" + type +
                ", callId=" + callId +
                ", serverCallId='" + serverCallId + '\'' +
                '}';
    }
}
