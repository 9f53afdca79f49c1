/*
 * Holds, as final public fields, the views of a benefit detail screen, among them a view pager and
 * a rounded container, so callers reach them without looking up ids. The concrete subclass finds
 * each view and hands it to the constructor, which stores it once; the fields can't be reassigned
 * afterwards.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrimex.cyvabex.vip.JTBenefitDetailRoundConstraintLayout;

/**
 * Views and variables of the layout that BenefitDetailBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BenefitDetailBindingBase2 extends ViewDataBinding {

    @NonNull
    public final View backgroundView;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final JTBenefitDetailRoundConstraintLayout roundLayout;

    @NonNull
    public final View dividerView;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * The binding component, root and count of observed fields go to the base class before any
     * view is stored. The view arguments must come in the declared order, because subtitleText and
     * titleText share a type and a swap between them would compile and silently fill the wrong
     * field.
     */
    public BenefitDetailBindingBase2(Object _bindingComponent, View _root, int _localFieldCount,
            View backgroundView, ConstraintLayout rootLayout,
            JTBenefitDetailRoundConstraintLayout roundLayout, View dividerView,
            AppCompatTextView subtitleText, AppCompatTextView titleText, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backgroundView = backgroundView;
        this.rootLayout = rootLayout;
        this.roundLayout = roundLayout;
        this.dividerView = dividerView;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.viewPager = viewPager;
    }
}
