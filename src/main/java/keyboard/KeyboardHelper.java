package keyboard;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Hides the soft keyboard from a view's window.
 */
public abstract class KeyboardHelper {

    /** Hides the keyboard that the view's window shows; a null view (nothing focused) does nothing. */
    public static void hide(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the keyboard and takes the focus off the field. */
    public static void hideEditText(EditText editText) {
        hide(editText);
        if (editText != null) {
            editText.clearFocus();
        }
    }
}
