/*
 * Draws one dot per adapter page of the attached ViewPager, plus a filled dot at the current
 * position that moves between dots as the pager scrolls. setViewPager registers this view as the
 * pager's page listener. onPageScrolled then supplies the page and fraction that onDraw uses,
 * while onMeasure sizes the row from the page count.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one per page of a ViewPager, centred in the view; the dot of the current page is
 * filled and follows the pager as it scrolls.
 */
public class FixedCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;
    private float pageOffset;

    public FixedCirclePageIndicator(Context context) {
        this(context, null);
    }

    public FixedCirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedCirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 3 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(Color.parseColor("#4AFFFFFF"));
        fillPaint.setColor(Color.WHITE);
    }

    /**
     * Unregisters from any earlier pager, so only the current one moves the dot.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        pageOffset = 0f;
        requestLayout();
        invalidate();
    }

    public void setFillColor(@ColorInt int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setPageColor(@ColorInt int color) {
        pagePaint.setColor(color);
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // 0 when no pager or no adapter is set; the row then gets no width beyond its padding and
        // draws nothing.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Each dot is 2r wide with a 2r gap, so dots are 4r apart; for example, 3 pages at r = 6
        // px measure 36 + 24 = 60 px plus padding.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * radius * 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        // A single page draws no dots at all, though the view still measures room for one.
        if (count <= 1) return;
        float step = radius * 4;
        // Centres the row of dot centres across the whole width; with width 60 and step 24, the
        // first centre is at 6.
        float start = (getWidth() - (count - 1) * step) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, cy, radius, pagePaint);
        }
        // The fill moves by the scroll fraction; for example, page 1 at offset 0.5 is drawn
        // halfway between the second and third dots.
        canvas.drawCircle(start + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // While a scroll leaves a fraction, onPageScrolled drives the dot; a selection moves it
        // only when the offset is 0.
        if (pageOffset == 0f) {
            currentPage = position;
            invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
