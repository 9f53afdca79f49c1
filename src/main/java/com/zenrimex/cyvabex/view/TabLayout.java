package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * One entry row of a list header (new friends, groups, ...): an icon, a label, an unread count
 * badge shown while the count is above 0, and a divider along the bottom.
 */
public class TabLayout extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;
    private final TextView unreadView;
    private final Paint dividerPaint = new Paint();
    private boolean dividerVisible = true;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        int padding = dp(16);
        setPadding(padding, dp(12), padding, dp(12));
        setClickable(true);

        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(dp(24), dp(24)));

        textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        textParams.setMarginStart(padding);
        addView(textView, textParams);

        unreadView = new TextView(context);
        unreadView.setTextColor(Color.WHITE);
        unreadView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        unreadView.setGravity(Gravity.CENTER);
        unreadView.setMinWidth(dp(20));
        unreadView.setPadding(dp(6), 0, dp(6), 0);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(Color.RED);
        badge.setCornerRadius(dp(10));
        unreadView.setBackground(badge);
        unreadView.setVisibility(GONE);
        addView(unreadView, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(20)));

        dividerPaint.setColor(0x1F000000);
        dividerPaint.setStrokeWidth(Math.max(1, dp(1) / 2));

        // The layout may give the icon (android:src) and the label (android:text).
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        iconView.setImageDrawable(a.getDrawable(0));
        textView.setText(a.getText(1));
        a.recycle();
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }

    public void setIconSize(int width, int height) {
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        params.width = width;
        params.height = height;
        iconView.setLayoutParams(params);
    }

    public void setIconResId(@DrawableRes int resId) {
        iconView.setImageResource(resId);
    }

    public void setText(@StringRes int resId) {
        textView.setText(resId);
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
        invalidate();
    }

    public void setUnreadCount(int count) {
        unreadView.setText(String.valueOf(count));
        unreadView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * The last count given to {@link #setUnreadCount(int)}, as text.
     */
    public CharSequence getUnreadText() {
        return unreadView.getText();
    }

    public void setTabsEnabled(boolean enabled) {
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerVisible) {
            float y = getHeight() - dividerPaint.getStrokeWidth() / 2;
            canvas.drawLine(getPaddingStart(), y, getWidth(), y, dividerPaint);
        }
    }
}
