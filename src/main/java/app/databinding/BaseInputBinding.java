/*
 * Holds final references to six views of one layout, plus two bound values: a nullable title
 * string and a send-enabled flag. The views reach the constructor once, by position. Setting the
 * two values is abstract, so the concrete binding decides how a new value is stored and applied.
 * The getters read the protected fields that the concrete binding writes.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Views and variables of the layout that EditProfileBinding2 binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BaseInputBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatEditText editField;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final ProgressLoadingButton actionButton;

    @NonNull
    public final AppCompatTextView leftText;

    @NonNull
    public final AppCompatTextView rightText;

    @NonNull
    public final VectorCompatTextView hintText;

    /**
     * Starts null; getTitleText returns whatever the concrete binding last stored here.
     */
    @Nullable
    protected String mTitleText;

    /**
     * Starts false by the Java default until the concrete binding stores a value.
     */
    protected boolean mSendEnabled;

    /**
     * leftText and rightText share a type, so swapping them compiles but attaches each field to
     * the other view.
     */
    public BaseInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatEditText editField, MaterialToolbar toolbar,
            ProgressLoadingButton actionButton, AppCompatTextView leftText,
            AppCompatTextView rightText, VectorCompatTextView hintText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editField = editField;
        this.toolbar = toolbar;
        this.actionButton = actionButton;
        this.leftText = leftText;
        this.rightText = rightText;
        this.hintText = hintText;
    }

    public abstract void setTitleText(@Nullable String titleText);

    @Nullable
    public String getTitleText() {
        return mTitleText;
    }

    public abstract void setSendEnabled(boolean sendEnabled);

    public boolean getSendEnabled() {
        return mSendEnabled;
    }
}
