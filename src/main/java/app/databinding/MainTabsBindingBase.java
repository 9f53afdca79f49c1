/*
 * Abstract holder for the views of a tabbed screen: a toolbar, a tab layout, a scrolling content
 * area, a card with an item list, a header and a ViewPager2 with a page indicator. A concrete
 * binding passes all fourteen views to the constructor, which stores each in a public final field.
 * The class holds no rebinding state or logic.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator;

/**
 * Views and variables of the layout that MainTabsBinding binds; the concrete binding passes every
 * view to this constructor.
 */
public abstract class MainTabsBindingBase extends ViewDataBinding {

    /**
     * A constraint Barrier is a helper widget, but it is held like the other views.
     */
    @NonNull
    public final Barrier barrier;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ConstraintLayout cardLayout;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final MaterialCardView cardView;

    @NonNull
    public final LinearLayout itemsLayout;

    /**
     * The indicator and viewPager are separate fields; this class does not link them.
     */
    @NonNull
    public final CircleLoopViewPage2Indicator pageIndicator;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * headerView is typed only as View, so callers need a cast for anything more specific.
     */
    @NonNull
    public final View headerView;

    @NonNull
    public final VectorCompatTextView headerText;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Several arguments share a type: three ConstraintLayouts and two views typed as TextView or
     * its subclasses. Their order must match the subclass's call, or views land in the wrong
     * fields without any compile error.
     */
    public MainTabsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            Barrier barrier, ConstraintLayout contentLayout, ConstraintLayout cardLayout,
            ConstraintLayout rootLayout, MaterialCardView cardView, LinearLayout itemsLayout,
            CircleLoopViewPage2Indicator pageIndicator, NestedScrollView scrollView,
            TabLayout tabLayout, MaterialToolbar toolbar, View headerView,
            VectorCompatTextView headerText, TextView messageText, ViewPager2 viewPager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barrier = barrier;
        this.contentLayout = contentLayout;
        this.cardLayout = cardLayout;
        this.rootLayout = rootLayout;
        this.cardView = cardView;
        this.itemsLayout = itemsLayout;
        this.pageIndicator = pageIndicator;
        this.scrollView = scrollView;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.headerView = headerView;
        this.headerText = headerText;
        this.messageText = messageText;
        this.viewPager = viewPager;
    }
}
