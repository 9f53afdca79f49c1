package guide;

/**
 * A fixed tip that the app files into the chat list as a message of its own: its message id and
 * its text.
 */
public interface GuideMessage {
    int getMsgId();

    String getContent();
}
