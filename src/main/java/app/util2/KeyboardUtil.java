/*
 * Hides or shows the soft keyboard for a context, an EditText or a view.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.context.ContextExtensionsKt;
import keyboard.KeyboardHelper;

public abstract class KeyboardUtil {
    public static void hideKeyboard(Context context) {
        // A context that leads to no activity leaves nothing to hide, so the method returns.
        Activity activity = ContextExtensionsKt.findActivity(context);
        if (activity == null) return;
        // The keyboard is hidden from whichever view currently has focus in that activity.
        KeyboardHelper.hide(activity.getCurrentFocus());
    }

    public static void hideEditTextKeyboard(EditText editText) {
        KeyboardHelper.hideEditText(editText);
    }

    /** Focuses the view and asks for the soft keyboard on it. */
    public static void showKeyboard(View view) {
        // Focus must be on the view before showSoftInput, because the input method attaches to the
        // focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
