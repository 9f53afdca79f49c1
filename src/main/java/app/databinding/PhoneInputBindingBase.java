/*
 * Declares the eight view fields that the phone number entry screen reads, as an abstract data
 * binding base. A concrete subclass finds the views in the inflated tree and passes them to the
 * constructor, together with the binding component, the root and the local field count. The
 * constructor hands those three to ViewDataBinding and stores each view once. The fields are final
 * and set only here, so callers can read them as soon as construction returns.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.PhoneNumberEditText;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Views and variables of the layout that PhoneInputBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class PhoneInputBindingBase extends ViewDataBinding {

    @NonNull
    public final EditText phoneNumberEdit;

    @NonNull
    public final PhoneNumberEditText countryPhoneEdit;

    /**
     * The submit and skip actions share the same loading button type, so each can show its own
     * progress on its own.
     */
    @NonNull
    public final ProgressLoadingButton submitButton;

    @NonNull
    public final ProgressLoadingButton skipButton;

    @NonNull
    public final TextInputLayout inputLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    public PhoneInputBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            EditText phoneNumberEdit, PhoneNumberEditText countryPhoneEdit,
            ProgressLoadingButton submitButton, ProgressLoadingButton skipButton,
            TextInputLayout inputLayout, Toolbar toolbar, TextView subtitleText,
            TextView titleText) {
        // This call must come first; ViewDataBinding records the root and sizes its store of field
        // listeners from _localFieldCount.
        super(_bindingComponent, _root, _localFieldCount);
        this.phoneNumberEdit = phoneNumberEdit;
        this.countryPhoneEdit = countryPhoneEdit;
        this.submitButton = submitButton;
        this.skipButton = skipButton;
        this.inputLayout = inputLayout;
        this.toolbar = toolbar;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }
}
