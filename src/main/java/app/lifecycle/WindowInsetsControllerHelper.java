package app.lifecycle;

import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * The dialog fragment base that the app's dialogs extend.
 */
public class WindowInsetsControllerHelper extends AppCompatDialogFragment {
}
