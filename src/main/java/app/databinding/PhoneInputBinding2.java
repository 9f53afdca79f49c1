/*
 * Holds the views of a phone number entry screen and four bindable values: title, hint, enabled
 * and loading. Their setters are left to a subclass. isLoading is the only concrete method, and it
 * reads loadingFlag directly.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.PhoneNumberEditText;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class PhoneInputBinding2 extends ViewDataBinding {

    public final PhoneNumberEditText phoneNumberInput;
    public final LinearLayout inputContainer;
    public final Toolbar inputToolbar;
    public final ProgressLoadingButton submitButton;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;
    /**
     * These fields are public and this class never writes them. They keep their Java defaults,
     * null or false, until code elsewhere assigns them.
     */
    @Bindable
    public String titleText;
    @Bindable
    public String hintText;
    @Bindable
    public boolean enabledFlag;
    @Bindable
    public boolean loadingFlag;

    public PhoneInputBinding2(Object _bindingComponent, View _root, int _localFieldCount,
        PhoneNumberEditText phoneNumberInput, LinearLayout inputContainer, Toolbar inputToolbar,
        ProgressLoadingButton submitButton, TextView firstLabel, TextView secondLabel,
        TextView thirdLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.phoneNumberInput = phoneNumberInput;
        this.inputContainer = inputContainer;
        this.inputToolbar = inputToolbar;
        this.submitButton = submitButton;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    public abstract void setTitle(@Nullable String title);

    public abstract void setHint(@Nullable String hint);

    public abstract void setEnabled(boolean enabled);

    public abstract void setLoading(boolean loading);

    /**
     * Returns false unless something has set loadingFlag. Calling setLoading changes the result
     * only if its implementation writes this field.
     */
    public boolean isLoading() {
        return loadingFlag;
    }
}
