/*
 * Keeps fifteen views of a form with three text inputs, a row of options, a hint, a tip and two
 * loading buttons as public final fields. The constructor assigns each field once from its
 * arguments, which a subclass takes from its own bindings array. Callers then read the views
 * directly, and no method here changes them.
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

/**
 * Views and variables of the layout that EditFormBinding3 binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class EditFormBindingBase extends ViewDataBinding {

    @NonNull
    public final EditText firstInput;

    @NonNull
    public final EditText secondInput;

    @NonNull
    public final EditText thirdInput;

    @NonNull
    public final LinearLayout optionsLayout;

    @NonNull
    public final ProgressLoadingButton loadingButton;

    @NonNull
    public final TextInputLayout firstInputLayout;

    @NonNull
    public final TextInputLayout inputLayout;

    @NonNull
    public final TextInputLayout thirdInputLayout;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final VectorCompatTextView hintText;

    @NonNull
    public final VectorCompatTextView secondOption;

    @NonNull
    public final VectorCompatTextView thirdOption;

    @NonNull
    public final TextView tipText;

    @NonNull
    public final VectorCompatTextView firstOption;

    @NonNull
    public final ProgressLoadingButton submitButton;

    /**
     * The parameters are positional and several share a type: three EditText, three
     * TextInputLayout, four VectorCompatTextView and two ProgressLoadingButton. The compiler
     * cannot catch two of the same type passed in swapped order. For example, exchanging
     * loadingButton and submitButton still compiles but binds each field to the other button.
     */
    public EditFormBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            EditText firstInput, EditText secondInput, EditText thirdInput,
            LinearLayout optionsLayout, ProgressLoadingButton loadingButton,
            TextInputLayout firstInputLayout, TextInputLayout inputLayout,
            TextInputLayout thirdInputLayout, Toolbar toolbar, VectorCompatTextView hintText,
            VectorCompatTextView secondOption, VectorCompatTextView thirdOption, TextView tipText,
            VectorCompatTextView firstOption, ProgressLoadingButton submitButton) {
        // The local field count goes unchanged to ViewDataBinding, which sizes its observer slots
        // from it.
        super(_bindingComponent, _root, _localFieldCount);
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.thirdInput = thirdInput;
        this.optionsLayout = optionsLayout;
        this.loadingButton = loadingButton;
        this.firstInputLayout = firstInputLayout;
        this.inputLayout = inputLayout;
        this.thirdInputLayout = thirdInputLayout;
        this.toolbar = toolbar;
        this.hintText = hintText;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
        this.tipText = tipText;
        // firstOption is assigned near the end because it comes late in the parameter list. A
        // subclass must follow that list order, not the order the names suggest.
        this.firstOption = firstOption;
        this.submitButton = submitButton;
    }
}
