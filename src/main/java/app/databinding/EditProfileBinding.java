/*
 * Holds typed references to the views of a profile editing screen: name and phone inputs with
 * their text input layouts, a toolbar, several labels, an error text, a logout text, a loading
 * button and a version text. A subclass finds the views and passes them to the constructor, and
 * this class binds no data and declares no variables.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class EditProfileBinding extends ViewDataBinding {
    @NonNull
    public final EditText inputName;
    @NonNull
    public final EditText inputPhone;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final TextInputLayout nameLayout;
    @NonNull
    public final TextInputLayout phoneLayout;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final VectorCompatTextView textContentDisplayName;
    @NonNull
    public final VectorCompatTextView textContentLabelName;
    @NonNull
    public final VectorCompatTextView textContentTips;
    @NonNull
    public final TextView textErrorCode;
    @NonNull
    public final VectorCompatTextView textLogout;
    @NonNull
    public final ProgressLoadingButton textNext;
    @NonNull
    public final TextView textVersion;

    /**
     * Takes thirteen views in a fixed order and assigns each to the field of the same name after
     * the base class stores the root. Callers must keep that order, because the two EditTexts and
     * the several VectorCompatTextViews share types, so swapping them would still compile.
     */
    public EditProfileBinding(Object _bindingComponent, View _root, int _localFieldCount, EditText inputName, EditText inputPhone, LinearLayout linearLayout, TextInputLayout nameLayout, TextInputLayout phoneLayout, Toolbar toolbar, VectorCompatTextView textContentDisplayName, VectorCompatTextView textContentLabelName, VectorCompatTextView textContentTips, TextView textErrorCode, VectorCompatTextView textLogout, ProgressLoadingButton textNext, TextView textVersion) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inputName = inputName;
        this.inputPhone = inputPhone;
        this.linearLayout = linearLayout;
        this.nameLayout = nameLayout;
        this.phoneLayout = phoneLayout;
        this.toolbar = toolbar;
        this.textContentDisplayName = textContentDisplayName;
        this.textContentLabelName = textContentLabelName;
        this.textContentTips = textContentTips;
        this.textErrorCode = textErrorCode;
        this.textLogout = textLogout;
        this.textNext = textNext;
        this.textVersion = textVersion;
    }

}
