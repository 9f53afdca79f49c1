/*
 * Drives a looping ViewPager2 of launch pages, each holding a Lottie animation and a title.
 * currentPosition marks the page whose animation may play. convert starts it once on first bind,
 * onLoopPageSelected moves it through setCurrentPosition, which rewinds the page being left, and
 * onLoopScrollStateChanged replays the current page once scrolling settles. Each view holder gets
 * an end listener in onCreateViewHolder, so the finish callback fires when any page's animation
 * completes.
 */
package com.zenrimex.cyvabex.login.launchanimation;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.chad.library.adapter.base.BaseViewHolder;
import androidx.viewpager2.widget.ViewPager2;
import com.zenrimex.cyvabex.view.loopviewpager2.LoopViewPager2Adapter;

import java.util.List;

import app.ui.item.TitledOption;
import res.LayoutIds;
import app.res.ViewIds;

public class LaunchAnimationViewPagerAdapter extends LoopViewPager2Adapter<TitledOption, BaseViewHolder> {

    /**
     * Adapter position of the active page; it starts at 1, the lowest position onLoopPageSelected
     * accepts.
     */
    public int currentPosition = 1;
    public LaunchAnimationViewPagerAdapter.OnLaunchFinishedListener listener;
    /**
     * Cleared by the first bind that matches currentPosition, so later rebinds of that page, as
     * when scrolling back to it, do not start it again.
     */
    public boolean firstPlayPending = true;

    public interface OnLaunchFinishedListener {

        void onFinish();
    }

    public LaunchAnimationViewPagerAdapter(List<TitledOption> data, OnLaunchFinishedListener listener) {
        super(LayoutIds.launchAnimationItem, data);
        this.listener = listener;
    }

    @Override
    public void onLoopScrollStateChanged(int state) {
        super.onLoopScrollStateChanged(state);
        // Only runs once scrolling is idle. getViewByPosition can return null for a page with
        // no bound view, and then nothing is started.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            // play the current page's animation again
            View prevView = getViewByPosition(currentPosition, ViewIds.launchAnimation);
            if (prevView != null) ((LottieAnimationView) prevView).playAnimation();
        }
    }

    @Override
    public void onLoopPageSelected(int position) {
        super.onLoopPageSelected(position);
        // filter animation trigger
        if (position > 0 && position < getItemCount() - 1) {
            setCurrentPosition(position);
        }
    }

    @Override
    public void convert(BaseViewHolder holder, final TitledOption item) {
        final LottieAnimationView animationView = holder.getView(ViewIds.launchAnimation);
        animationView.setAnimation(item.getAnimation());
        holder.setText(ViewIds.launchTitle, item.getTitle());
        // start the first page's animation only once
        if (firstPlayPending && holder.getBindingAdapterPosition() == currentPosition) {
            firstPlayPending = false;
            animationView.playAnimation();
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        // Reselecting the same page returns early so its running animation is not cancelled.
        if (position == currentPosition) return;
        View prevView = getViewByPosition(currentPosition, ViewIds.launchAnimation);
        if (null != prevView) {
            LottieAnimationView animationView = (LottieAnimationView) prevView;
            // Cancelling and resetting progress to 0 rewinds the page being left, so it starts
            // from its first frame when shown again; a page with no bound view is skipped.
            animationView.cancelAnimation();
            animationView.setProgress(0.0F);
        }
        currentPosition = position;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
        LottieAnimationView animationView = holder.getView(ViewIds.launchAnimation);
        // Attached once per holder when it is created rather than in convert, so rebinding a
        // recycled holder does not add more listeners.
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator, boolean isReverse) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) listener.onFinish();
            }

            // Both end overloads call the listener so it is reached whichever one the animator
            // invokes; onAnimationCancel does nothing.
            @Override
            public void onAnimationEnd(Animator animator, boolean isReverse) {
                if (listener != null) listener.onFinish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return holder;
    }
}
