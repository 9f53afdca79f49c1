package app.push2;

import android.content.Context;

/**
 * A push that arrived for the app: the type it came under (also its log tag), its JSON payload and
 * the channel it came from, as the push handlers read them.
 */
public class PushMessage {

    private final Context context;
    private final String tag;
    private final String payload;
    private final int from;

    public PushMessage(Context context, String tag, String payload, int from) {
        this.context = context;
        this.tag = tag;
        this.payload = payload;
        this.from = from;
    }

    public Context getContext() {
        return context;
    }

    public String getTag() {
        return tag;
    }

    public String getPayload() {
        return payload;
    }

    public int getFrom() {
        return from;
    }
}
