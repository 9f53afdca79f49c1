/*
 * Holds final references to the views of one scrolling layout so callers need no lookups. The
 * layout has a top MaterialToolbar, a NestedScrollView, two ConstraintLayouts, a Guideline, a
 * divider View, three AppCompatImageViews, three JTFlipTextViews and eleven AppCompatTextViews.
 * All of these reach the constructor once, by position, and the fields are final. The class adds
 * no binding logic of its own. ViewDataBinding receives the component, root and observed-field
 * count, and the concrete subclass decides what is rebound.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.JTFlipTextView;

/**
 * Views and variables of the layout that FlipTextLayoutBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BaseFlipTextBinding extends ViewDataBinding {

    /**
     * Typed as plain View, so it gives only View methods; a cast is needed for anything more
     * specific.
     */
    @NonNull
    public final View bottomDivider;

    @NonNull
    public final ConstraintLayout featureLayout;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final JTFlipTextView firstFlipText;

    @NonNull
    public final JTFlipTextView secondFlipText;

    @NonNull
    public final JTFlipTextView thirdFlipText;

    /**
     * A Guideline draws nothing; views constrained to it take their position from it, so moving it
     * shifts every such view.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final AppCompatImageView featureImage;

    @NonNull
    public final AppCompatImageView headerImage;

    @NonNull
    public final AppCompatImageView introImage;

    /**
     * A NestedScrollView hosts a single direct child, and the scroll offset of that child is kept
     * in this view.
     */
    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * From here on, eleven fields share the AppCompatTextView type; see the constructor for why
     * their order matters.
     */
    @NonNull
    public final AppCompatTextView noteText;

    @NonNull
    public final AppCompatTextView firstFlipLabel;

    @NonNull
    public final AppCompatTextView secondFlipLabel;

    @NonNull
    public final AppCompatTextView featureTitleText;

    @NonNull
    public final AppCompatTextView featureSubtitleText;

    @NonNull
    public final AppCompatTextView featureDescText;

    @NonNull
    public final AppCompatTextView footerText;

    @NonNull
    public final AppCompatTextView featureTipText;

    @NonNull
    public final AppCompatTextView introTitleText;

    @NonNull
    public final AppCompatTextView introSubtitleText;

    @NonNull
    public final AppCompatTextView introDescText;

    /**
     * All 23 view arguments are positional, and the eleven AppCompatTextView ones can be swapped
     * without a compile error. Likewise the three JTFlipTextView and three AppCompatImageView
     * arguments, as well as the two ConstraintLayouts, can be swapped without error. The subclass
     * must pass them in exactly this order or fields point at the wrong views.
     */
    public BaseFlipTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View bottomDivider, ConstraintLayout featureLayout, ConstraintLayout contentLayout,
            JTFlipTextView firstFlipText, JTFlipTextView secondFlipText,
            JTFlipTextView thirdFlipText, Guideline guideline, AppCompatImageView featureImage,
            AppCompatImageView headerImage, AppCompatImageView introImage,
            NestedScrollView scrollView, MaterialToolbar toolbar, AppCompatTextView noteText,
            AppCompatTextView firstFlipLabel, AppCompatTextView secondFlipLabel,
            AppCompatTextView featureTitleText, AppCompatTextView featureSubtitleText,
            AppCompatTextView featureDescText, AppCompatTextView footerText,
            AppCompatTextView featureTipText, AppCompatTextView introTitleText,
            AppCompatTextView introSubtitleText, AppCompatTextView introDescText) {
        // Java requires super first, so the fields are still null while the ViewDataBinding
        // constructor runs.
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomDivider = bottomDivider;
        this.featureLayout = featureLayout;
        this.contentLayout = contentLayout;
        this.firstFlipText = firstFlipText;
        this.secondFlipText = secondFlipText;
        this.thirdFlipText = thirdFlipText;
        this.guideline = guideline;
        this.featureImage = featureImage;
        this.headerImage = headerImage;
        this.introImage = introImage;
        this.scrollView = scrollView;
        this.toolbar = toolbar;
        this.noteText = noteText;
        this.firstFlipLabel = firstFlipLabel;
        this.secondFlipLabel = secondFlipLabel;
        this.featureTitleText = featureTitleText;
        this.featureSubtitleText = featureSubtitleText;
        this.featureDescText = featureDescText;
        this.footerText = footerText;
        this.featureTipText = featureTipText;
        this.introTitleText = introTitleText;
        this.introSubtitleText = introSubtitleText;
        this.introDescText = introDescText;
    }
}
