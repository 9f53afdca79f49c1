/*
 * Holds the views of a form: a text input, a loading submit button, a content container and a
 * toolbar. A subclass locates them and passes them to the constructor, and no binding logic lives
 * here.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

public abstract class EditTextToolbarBinding extends ViewDataBinding {

    public final EditText inputEdit;
    public final ProgressLoadingButton submitButton;
    public final LinearLayout contentContainer;
    public final Toolbar toolbar;

    public EditTextToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
        EditText inputEdit, ProgressLoadingButton submitButton, LinearLayout contentContainer,
        Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.inputEdit = inputEdit;
        this.submitButton = submitButton;
        this.contentContainer = contentContainer;
        this.toolbar = toolbar;
    }
}
