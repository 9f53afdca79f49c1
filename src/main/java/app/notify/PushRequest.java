/*
 * Holds the title, body and code of a push, with one shared default instance held by a nested
 * holder class. send forwards the three fields to dispatch, which is empty here, so sending does
 * nothing unless a subclass overrides dispatch.
 */
package app.notify;

import android.text.TextUtils;

public class PushRequest {

    public String title;
    public String body;
    /**
     * Starts at -1 until a caller sets it.
     */
    public int code = -1;

    public static abstract class DefaultHolder {
        public static final PushRequest DEFAULT = new PushRequest();

        public static PushRequest getInstance() {
            return DEFAULT;
        }
    }

    public static PushRequest getDefault() {
        return DefaultHolder.getInstance();
    }

    public void send() {
        dispatch(code, title, body);
    }

    public void dispatch(int code, String title, String body) {
    }

    public boolean hasBody() {
        return !TextUtils.isEmpty(body);
    }

    public void onNotifyCallback(String uri, int cookie, String info) {
    }
}
