/*
 * Abstract holder for the views of a screen with a toolbar, several option rows and two trailing
 * texts. Each view is kept as a public final field. A concrete subclass finds the views and passes
 * them to the single constructor, which stores each argument in the field of the same name. The
 * class holds no dirty flags and no binding logic of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Views and variables of the layout that LoginGuideBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class LoginGuideBaseBinding extends ViewDataBinding {

    /**
     * Four ConstraintLayout fields, one for each option row, come first in the constructor's
     * argument order.
     */
    @NonNull
    public final ConstraintLayout firstOptionLayout;

    @NonNull
    public final ConstraintLayout secondOptionLayout;

    @NonNull
    public final ConstraintLayout huaweiLoginLayout;

    @NonNull
    public final ConstraintLayout fourthOptionLayout;

    /**
     * End icons and leading icons come in sets of four, one per row, with names numbered first to
     * fourth.
     */
    @NonNull
    public final AppCompatImageView firstOptionEndIcon;

    @NonNull
    public final AppCompatImageView secondOptionEndIcon;

    @NonNull
    public final AppCompatImageView thirdOptionEndIcon;

    @NonNull
    public final AppCompatImageView fourthOptionEndIcon;

    @NonNull
    public final AppCompatImageView firstOptionIcon;

    @NonNull
    public final AppCompatImageView secondOptionIcon;

    @NonNull
    public final AppCompatImageView thirdOptionIcon;

    @NonNull
    public final AppCompatImageView fourthOptionIcon;

    /**
     * Only the second and third rows have a ProgressBar field.
     */
    @NonNull
    public final ProgressBar secondOptionProgress;

    @NonNull
    public final ProgressBar thirdOptionProgress;

    @NonNull
    public final Toolbar toolbar;

    /**
     * firstOptionText is an AppCompatTextView, while the other text fields are plain TextView. A
     * subclass must pass a view of exactly these types.
     */
    @NonNull
    public final AppCompatTextView firstOptionText;

    @NonNull
    public final TextView secondOptionText;

    @NonNull
    public final TextView thirdOptionText;

    @NonNull
    public final TextView moreOptionText;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final TextView extraTextView;

    /**
     * The argument order must match the order the subclass uses, because several arguments share a
     * type. Swapping two TextView or AppCompatImageView arguments would still compile but would
     * store each view in the wrong field.
     */
    public LoginGuideBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout firstOptionLayout, ConstraintLayout secondOptionLayout,
            ConstraintLayout huaweiLoginLayout, ConstraintLayout fourthOptionLayout,
            AppCompatImageView firstOptionEndIcon, AppCompatImageView secondOptionEndIcon,
            AppCompatImageView thirdOptionEndIcon, AppCompatImageView fourthOptionEndIcon,
            AppCompatImageView firstOptionIcon, AppCompatImageView secondOptionIcon,
            AppCompatImageView thirdOptionIcon, AppCompatImageView fourthOptionIcon,
            ProgressBar secondOptionProgress, ProgressBar thirdOptionProgress, Toolbar toolbar,
            AppCompatTextView firstOptionText, TextView secondOptionText, TextView thirdOptionText,
            TextView moreOptionText, TextView footerText, TextView extraTextView) {
        // Passes the component, root and local field count to ViewDataBinding before the view
        // fields are set.
        super(_bindingComponent, _root, _localFieldCount);
        // Each field is final and set once here; the @NonNull annotations are not checked in this
        // constructor.
        this.firstOptionLayout = firstOptionLayout;
        this.secondOptionLayout = secondOptionLayout;
        this.huaweiLoginLayout = huaweiLoginLayout;
        this.fourthOptionLayout = fourthOptionLayout;
        this.firstOptionEndIcon = firstOptionEndIcon;
        this.secondOptionEndIcon = secondOptionEndIcon;
        this.thirdOptionEndIcon = thirdOptionEndIcon;
        this.fourthOptionEndIcon = fourthOptionEndIcon;
        this.firstOptionIcon = firstOptionIcon;
        this.secondOptionIcon = secondOptionIcon;
        this.thirdOptionIcon = thirdOptionIcon;
        this.fourthOptionIcon = fourthOptionIcon;
        this.secondOptionProgress = secondOptionProgress;
        this.thirdOptionProgress = thirdOptionProgress;
        this.toolbar = toolbar;
        this.firstOptionText = firstOptionText;
        this.secondOptionText = secondOptionText;
        this.thirdOptionText = thirdOptionText;
        this.moreOptionText = moreOptionText;
        this.footerText = footerText;
        this.extraTextView = extraTextView;
    }
}
