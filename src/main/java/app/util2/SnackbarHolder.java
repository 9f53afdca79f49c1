/*
 * Keeps at most one short snackbar in a static field. showSnackbar reuses the current one by
 * changing its text, or creates one whose dismiss callback clears the field.
 */
package app.util2;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public abstract class SnackbarHolder {

    public static Snackbar snackbar;

    public static Snackbar getSnackbar() {
        return snackbar;
    }

    public static void setSnackbar(Snackbar s) {
        snackbar = s;
    }

    public static void showSnackbar(View view, int messageResId) {
        if (view == null) {
            return;
        }
        if (snackbar == null) {
            snackbar = Snackbar.make(view, messageResId, Snackbar.LENGTH_SHORT)
                    .addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            getSnackbar().removeCallback(this);
                            // Clearing the field makes the next call build a snackbar on its new
                            // view.
                            setSnackbar(null);
                        }
                    });
        } else {
            snackbar.setText(messageResId);
        }
        snackbar.show();
    }
}
