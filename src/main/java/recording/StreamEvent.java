package recording;

/**
 * The last stream data of a call that no listener has taken yet.
 */
public class StreamEvent extends QueuedEvent {
    public StreamEvent(int callId, String key, String value) {
        super(callId, key, value);
    }
}
