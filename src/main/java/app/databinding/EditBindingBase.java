/*
 * Holds eight views of a name-and-password edit screen as public final fields. The constructor
 * assigns each one exactly once, and a subclass supplies them from its own bindings array. The
 * views passed in are therefore the ones every caller reads for the whole life of the binding.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Views and variables of the layout that ProfileEditBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class EditBindingBase extends ViewDataBinding {

    @NonNull
    public final EditText nameEdit;

    @NonNull
    public final EditText passwordEdit;

    @NonNull
    public final ProgressLoadingButton confirmButton;

    @NonNull
    public final ProgressLoadingButton submitButton;

    @NonNull
    public final TextInputLayout nameInputLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView titleTextView;

    @NonNull
    public final TextView skipButton;

    public EditBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            EditText nameEdit, EditText passwordEdit, ProgressLoadingButton confirmButton,
            ProgressLoadingButton submitButton, TextInputLayout nameInputLayout, Toolbar toolbar,
            TextView titleTextView, TextView skipButton) {
        // The superclass must be built before any field is set, as Java requires. _localFieldCount
        // passes straight through and tells ViewDataBinding how many observable objects it tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.nameEdit = nameEdit;
        this.passwordEdit = passwordEdit;
        this.confirmButton = confirmButton;
        this.submitButton = submitButton;
        this.nameInputLayout = nameInputLayout;
        this.toolbar = toolbar;
        this.titleTextView = titleTextView;
        this.skipButton = skipButton;
    }
}
