package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.vip.JTBenefitDetailMovieView;

/**
 * Views and variables of the layout that VipBenefitDetailBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BenefitDetailBindingBase3 extends ViewDataBinding {

    @NonNull
    public final Barrier barrier;

    @NonNull
    public final View toolbarLayout;

    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final JTBenefitDetailMovieView movieView;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final AppCompatTextView titleView;

    @NonNull
    public final AppCompatTextView subtitleView;

    @NonNull
    public final AppCompatTextView descView;

    public BenefitDetailBindingBase3(Object _bindingComponent, View _root, int _localFieldCount,
            Barrier barrier, View toolbarLayout, AppCompatImageView iconView,
            JTBenefitDetailMovieView movieView, NestedScrollView scrollView,
            AppCompatTextView titleView, AppCompatTextView subtitleView,
            AppCompatTextView descView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barrier = barrier;
        this.toolbarLayout = toolbarLayout;
        this.iconView = iconView;
        this.movieView = movieView;
        this.scrollView = scrollView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.descView = descView;
    }
}
