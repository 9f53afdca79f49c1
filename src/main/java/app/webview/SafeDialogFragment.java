package app.webview;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.lifecycle.WindowInsetsControllerHelper;

/**
 * Dialog fragment that never fails on state loss: dismiss always uses dismissAllowingStateLoss. If
 * show throws, it adds itself through a transaction committed with state loss allowed.
 */
public class SafeDialogFragment extends WindowInsetsControllerHelper {
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Throwable e) {
            // Fallback path that repeats show's add through a transaction committed with state
            // loss allowed, so the dialog can still appear after the state has been saved.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }
}
