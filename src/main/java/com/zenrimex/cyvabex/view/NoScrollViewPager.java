/*
 * Turns off swipe paging by answering false for touches while scrollEnabled is false. The field
 * can also be written directly, with the same effect as setScrollEnabled.
 */
package com.zenrimex.cyvabex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose paging by swipe can be switched off; setCurrentItem still pages.
 */
public class NoScrollViewPager extends ViewPager {

    public boolean scrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not calling super while disabled keeps the pager from ever starting a drag, so the
        // pages' own views receive the gestures.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
