/*
 * Holds final references to seven views of one layout: two plain Views, a ConstraintLayout, a
 * ViewPager2 with a CircleLoopViewPage2Indicator, a ProgressLoadingButton and a
 * JTBenefitDetailRoundConstraintLayout. The subclass passes each view once, by position, and
 * ViewDataBinding receives the component, root and observed-field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.zenrimex.cyvabex.vip.JTBenefitDetailRoundConstraintLayout;

/**
 * Views and variables of the layout that BenefitDetailBinding2 binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BenefitDetailBindingBase extends ViewDataBinding {

    /**
     * Typed as plain View, like benefitBottomView.
     */
    @NonNull
    public final View benefitTopView;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final CircleLoopViewPage2Indicator benefitIndicator;

    @NonNull
    public final ProgressLoadingButton benefitButton;

    @NonNull
    public final JTBenefitDetailRoundConstraintLayout benefitRoot;

    @NonNull
    public final View benefitBottomView;

    /**
     * A ViewPager2 shows no pages until an adapter is set, and this class sets none and does not
     * link the indicator to the pager.
     */
    @NonNull
    public final ViewPager2 benefitPager;

    /**
     * benefitTopView and benefitBottomView share the View type, so swapping them compiles yet
     * attaches each field to the other view.
     */
    public BenefitDetailBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            View benefitTopView, ConstraintLayout rootLayout,
            CircleLoopViewPage2Indicator benefitIndicator, ProgressLoadingButton benefitButton,
            JTBenefitDetailRoundConstraintLayout benefitRoot, View benefitBottomView,
            ViewPager2 benefitPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.benefitTopView = benefitTopView;
        this.rootLayout = rootLayout;
        this.benefitIndicator = benefitIndicator;
        this.benefitButton = benefitButton;
        this.benefitRoot = benefitRoot;
        this.benefitBottomView = benefitBottomView;
        this.benefitPager = benefitPager;
    }
}
