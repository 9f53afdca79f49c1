/*
 * Watches global layout passes on a content view to infer whether the soft keyboard is showing.
 * Each pass measures the visible height and compares it with the last one. A large shrink is
 * reported as shown, and any growth is reported as hidden. When adjustResize is set, the view's
 * layout height is also rewritten to match and a relayout is requested.
 */
package app.webview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class SoftKeyboardObserver {
    /**
     * Taken once in the constructor. With adjustResize set, setLayoutHeight writes to it, so the
     * view must already have layout params at construction.
     */
    public ViewGroup.LayoutParams layoutParams;
    public View contentView;
    public Activity activity;

    /**
     * Starts at 0, so the first pass counts as growth: it reports hidden and sets MATCH_PARENT.
     */
    public int previousHeight;
    public OnKeyboardVisibilityListener listener;
    /**
     * When false, layout params are never changed and no relayout is requested; only the listener
     * is told.
     */
    public boolean adjustResize;

    public interface OnKeyboardVisibilityListener {
        void onKeyboardVisibilityChanged(boolean shown);
    }

    /**
     * No instance is returned. The object stays reachable through the registered layout listener,
     * which is never removed.
     */
    public static void attach(Activity activity, OnKeyboardVisibilityListener listener, View windowContent) {
        attachWithFlag(activity, listener, windowContent, true);
    }

    public static void attachWithFlag(Activity activity, OnKeyboardVisibilityListener listener, View windowContent, boolean adjustResize) {
        new SoftKeyboardObserver(activity, listener, windowContent, adjustResize);
    }

    public SoftKeyboardObserver(Activity activity, OnKeyboardVisibilityListener listener, View content, boolean adjustResize) {
        this.activity = activity;
        this.adjustResize = adjustResize;
        this.contentView = content;
        // The method reference captures this, which keeps the observer alive as long as the view
        // tree observer holds it.
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::onGlobalLayout);
        this.layoutParams = content.getLayoutParams();
        this.listener = listener;
    }

    public final void onGlobalLayout() {

        int currentHeight = calcVisibleHeight();

        if (currentHeight == previousHeight) {
            return;
        }

        if (currentHeight < previousHeight) {
            // For example, with root 2000 and current 1200 the difference is 800, which exceeds
            // 500, so shown is reported and the height is set to 1200. With current 1700 the
            // difference is 300, so the height is set to 2000 and nothing is reported.
            int rootHeight = contentView.getRootView().getHeight();
            int heightDiff = rootHeight - currentHeight;
            // A shrink by more than a quarter of the root view is taken as the keyboard showing
            if (heightDiff > rootHeight / 4) {
                if (listener != null) {
                    listener.onKeyboardVisibilityChanged(true);
                }
                setLayoutHeight(rootHeight - heightDiff);
            } else {
                setLayoutHeight(rootHeight);
            }

        } else {
            // Any growth reports hidden, even when shown was never reported before.
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(false);
            }
            setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        if (adjustResize) {
            contentView.requestLayout();
        }
        previousHeight = currentHeight;
    }

    public final void setLayoutHeight(int height) {
        if (adjustResize) {
            layoutParams.height = height;
        }
    }

    public final int calcVisibleHeight() {
        Rect appFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(appFrame);
        int top = appFrame.top;
        Rect visibleFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int visibleBottom = visibleFrame.bottom;
        int visibleTop = visibleFrame.top;

        // Adds the decor frame's top to the visible span. For example, top 60 and a frame from 60
        // to 2000 give 1940 + 60 = 2000, which equals a root of that height when nothing is
        // covered.
        return (visibleBottom - visibleTop) + top;
    }
}
