/*
 * Holds final references to fifteen views of a form layout: four edit fields, six text views, a
 * progress bar, a horizontal scroller, a toolbar, a loading button and a plain view. A subclass
 * maps the layout and calls the constructor, which forwards the component, root and
 * observable-field count to ViewDataBinding and stores each view unchanged. Callers then reach the
 * views as typed fields instead of looking them up by id.
 */
package app.binding3;

import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.loadingbtn.JTProgressBar;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Views and variables of the layout that ProgressFormBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class FormBindingBase extends ViewDataBinding {

    /**
     * Marked NonNull, but the constructor stores whatever it is given, so a subclass must pass a
     * real view for every slot.
     */
    @NonNull
    public final EditText firstEdit;

    @NonNull
    public final EditText secondEdit;

    @NonNull
    public final EditText thirdEdit;

    @NonNull
    public final EditText fourthEdit;

    @NonNull
    public final JTProgressBar formProgress;

    @NonNull
    public final HorizontalScrollView formScroll;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final ProgressLoadingButton bottomView;

    @NonNull
    public final AppCompatTextView formFourthText;

    @NonNull
    public final AppCompatTextView formFirstText;

    @NonNull
    public final AppCompatTextView formSecondText;

    @NonNull
    public final AppCompatTextView formThirdText;

    @NonNull
    public final AppCompatTextView subtitleView;

    @NonNull
    public final AppCompatTextView summaryView;

    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final View formDivider;

    /**
     * Views of the same type are passed side by side (the four EditTexts, then the six
     * AppCompatTextViews), so a misordered call compiles and silently swaps fields. The subclass
     * must follow this exact parameter order.
     */
    public FormBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            EditText firstEdit, EditText secondEdit, EditText thirdEdit, EditText fourthEdit,
            JTProgressBar formProgress, HorizontalScrollView formScroll, MaterialToolbar toolbar,
            ProgressLoadingButton bottomView, AppCompatTextView formFourthText,
            AppCompatTextView formFirstText, AppCompatTextView formSecondText,
            AppCompatTextView formThirdText, AppCompatTextView subtitleView,
            AppCompatTextView summaryView, View formDivider) {
        // _bindingComponent is typed Object here and passed on as is; _localFieldCount tells
        // ViewDataBinding how many observables the subclass tracks.
        super(_bindingComponent, _root, _localFieldCount);
        this.firstEdit = firstEdit;
        this.secondEdit = secondEdit;
        this.thirdEdit = thirdEdit;
        this.fourthEdit = fourthEdit;
        this.formProgress = formProgress;
        this.formScroll = formScroll;
        this.toolbar = toolbar;
        this.bottomView = bottomView;
        this.formFourthText = formFourthText;
        this.formFirstText = formFirstText;
        this.formSecondText = formSecondText;
        this.formThirdText = formThirdText;
        this.subtitleView = subtitleView;
        this.summaryView = summaryView;
        this.formDivider = formDivider;
    }
}
