/*
 * Gives a binding fourteen final view fields and no variables. A concrete subclass finds the views
 * in its layout and passes them, in parameter order, to the constructor. The constructor first
 * hands the binding component, root and local field count to ViewDataBinding, then stores each
 * view.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that SettingsBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class SettingsBaseBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView firstIcon;

    @NonNull
    public final AppCompatImageView secondIcon;

    @NonNull
    public final AppCompatImageView thirdIcon;

    /**
     * The rows are ConstraintLayout while the option containers below are LinearLayout, so code
     * that changes their layout params must use the matching type.
     */
    @NonNull
    public final ConstraintLayout firstRow;

    @NonNull
    public final ConstraintLayout secondRow;

    @NonNull
    public final LinearLayout secondOption;

    @NonNull
    public final LinearLayout thirdOption;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView firstTitle;

    @NonNull
    public final AppCompatTextView secondTitle;

    @NonNull
    public final AppCompatTextView thirdTitle;

    /**
     * Only the first row has a summary view among these fields.
     */
    @NonNull
    public final AppCompatTextView firstSummary;

    @NonNull
    public final AppCompatTextView headerText;

    /**
     * Matching is by position only. The six text views are all AppCompatTextView and the three
     * icons all AppCompatImageView, so passing firstTitle where secondTitle belongs still compiles
     * but shows text in the wrong place.
     */
    public SettingsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView firstIcon, AppCompatImageView secondIcon,
            AppCompatImageView thirdIcon, ConstraintLayout firstRow, ConstraintLayout secondRow,
            LinearLayout secondOption, LinearLayout thirdOption, MaterialToolbar toolbar,
            AppCompatTextView titleText, AppCompatTextView firstTitle,
            AppCompatTextView secondTitle, AppCompatTextView thirdTitle,
            AppCompatTextView firstSummary, AppCompatTextView headerText) {
        // Java requires the superclass constructor to run before the final fields are set.
        super(_bindingComponent, _root, _localFieldCount);
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.secondOption = secondOption;
        this.thirdOption = thirdOption;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
        this.thirdTitle = thirdTitle;
        this.firstSummary = firstSummary;
        this.headerText = headerText;
    }
}
