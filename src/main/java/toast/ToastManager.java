package toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.snackbar.MessageTextViewFactory;

import tooltip.Tip;

/**
 * Shows one toast at a time: each text replaces the toast before it. The view comes from the
 * current Tip, whose text view has the platform message id; init must have run first.
 */
public final class ToastManager {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Application application;
    private static Tip toastView = new MessageTextViewFactory();
    private static Toast current;

    private ToastManager() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void setToastView(Tip tip) {
        toastView = tip;
    }

    public static void showText(CharSequence text) {
        if (application == null) {
            throw new IllegalStateException("ToastManager.init has not run");
        }
        final Tip tip = toastView;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(tip, text);
        } else {
            mainHandler.post(() -> show(tip, text));
        }
    }

    private static void show(Tip tip, CharSequence text) {
        if (current != null) {
            current.cancel();
        }
        View view = tip.createView(application);
        TextView message = view.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(text);
        }
        Toast toast = new Toast(application);
        toast.setView(view);
        // Longer texts stay on screen longer.
        toast.setDuration(text != null && text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setGravity(tip.getGravity(), tip.getXOffset(), tip.getYOffset());
        toast.setMargin(tip.getHorizontalMargin(), tip.getVerticalMargin());
        toast.show();
        current = toast;
    }
}
