package app.util2;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import app.context.ContextExtensionsKt;
import keyboard.KeyboardHelper;

public abstract class KeyboardUtil {
    public static void hideKeyboard(Context context) {
        Activity activity = ContextExtensionsKt.findActivity(context);
        // If the context has no activity behind it, there is no focused view, so nothing is
        // hidden.
        if (activity == null) return;
        KeyboardHelper.hide(activity.getCurrentFocus());
    }

    public static void hideEditTextKeyboard(EditText editText) {
        KeyboardHelper.hideEditText(editText);
    }
}
