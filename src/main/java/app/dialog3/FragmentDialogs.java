/*
 * Helpers that show and dismiss DialogFragments by tag, so a dialog is created only when none with
 * that tag is already present.
 */
package app.dialog3;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public abstract class FragmentDialogs {
    public static void dismissDialogByTag(FragmentManager fragmentManager, String tag) {
        Fragment f = fragmentManager.findFragmentByTag(tag);
        // A missing tag or a non-dialog fragment is ignored. Removal uses commitAllowingStateLoss
        // so it does not throw after the state has been saved.
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismiss();
            fragmentManager.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    public static DialogFragment showDialog(
            Context context,
            Class<?> klass,
            FragmentManager fragmentManager,
            Bundle arguments
    ) {
        // Using the class name as the tag lets repeat calls for the same class find the dialog
        // already shown.
        String tag = klass.getName();
        return showDialogByTag(context, klass, fragmentManager, tag, arguments);
    }

    public static DialogFragment showDialogByTag(
            Context context,
            Class<?> klass,
            FragmentManager fragmentManager,
            String tag,
            Bundle arguments
    ) {
        DialogFragment f = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (f != null) {
            return f;
        }
        fragmentManager.beginTransaction().addToBackStack(tag);
        // The dialog is built by class name through the manager's FragmentFactory with the
        // context's class loader, and arguments are attached only when non-null.
        f = (DialogFragment) fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), klass.getName());
        if (arguments != null) {
            f.setArguments(arguments);
        }
        f.show(fragmentManager, tag);
        return f;
    }
}
