package util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenrimex.cyvabex.JTApp;

import toast.ToastManager;
import ui.toast.CardToastView;

/**
 * Short toasts over the application context, from any thread.
 */
public abstract class Toasts {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(int messageResId) {
        show(JTApp.context.getString(messageResId));
    }

    public static void show(CharSequence message) {
        mainHandler.post(() -> Toast.makeText(JTApp.context, message, Toast.LENGTH_SHORT).show());
    }

    /** The message on a card with the icon. */
    public static void showWithIcon(int messageResId, int iconResId) {
        ToastManager.setToastView(new CardToastView(JTApp.context, iconResId));
        ToastManager.showText(JTApp.context.getString(messageResId));
    }
}
