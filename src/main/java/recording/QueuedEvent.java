package recording;

/**
 * One piece of stream data of a call: the call id, its key (the data type) and its value, kept
 * until a listener can replay it.
 */
public class QueuedEvent {
    public final int callId;
    public final String key;
    public final String value;

    public QueuedEvent(int callId, String key, String value) {
        this.callId = callId;
        this.key = key;
        this.value = value;
    }

    public int getCallId() {
        return callId;
    }

    /** getCallId under the name that the doodle presenter reads. */
    public int getId() {
        return callId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
