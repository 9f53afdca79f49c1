/*
 * Mutable pair of an arbitrary tag and display text; only text has a getter.
 */
package app.calllog.playback;

public class MessageText {

    public Object tag;
    public CharSequence text;

    public MessageText(Object tag, CharSequence text) {
        this.tag = tag;
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }
}
