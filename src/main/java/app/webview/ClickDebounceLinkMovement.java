/*
 * LinkMovementMethod singleton that fires a ClickableSpan only when the finger lifts within 500 ms
 * of pressing on a link. The press time lives in one field that every TextView using the instance
 * shares.
 */
package app.webview;

import android.os.SystemClock;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickDebounceLinkMovement extends LinkMovementMethod {

    /**
     * Elapsed-realtime of the last press on a link. It is written only on ACTION_DOWN and read on
     * ACTION_UP.
     */
    public long lastClickTime = 0;

    /**
     * Holder class whose static field is created on first access, giving a single shared instance.
     */
    public abstract static class InstanceHolder {
        public static final ClickDebounceLinkMovement instance = new ClickDebounceLinkMovement();

        public static ClickDebounceLinkMovement getInstance() {
            return instance;
        }
    }

    public static ClickDebounceLinkMovement getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates by removing padding and adding
            // scroll, so the line and offset lookup matches the text actually drawn.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            // The event is consumed while the touch is over a link. Off a link, the selection is
            // cleared and the base class handles the touch.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Only a release shortly after the press counts as a click
                    long currentTime = SystemClock.elapsedRealtime();
                    // Example: a press at 1000 and a release at 1400 gives 400, so the click
                    // fires. A release at 1600 gives 600, so nothing happens, yet the event is
                    // still consumed.
                    if (currentTime - lastClickTime < 500L) {
                        link[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
