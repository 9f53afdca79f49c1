/*
 * Stand-in for the EasyPopup library (com.zyyoona7.popup), which the registry doesn't serve.
 * Written from the app's callers: a PopupWindow around a content view, shown at a place beside an
 * anchor view that a vertical and a horizontal gravity name (see YGravity and XGravity), plus offsets.
 */
package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopup<T extends BasePopup<T>> implements PopupWindow.OnDismissListener {
    /** Vertical places: CENTER=0, ABOVE=1, BELOW=2, ALIGN_TOP=3, ALIGN_BOTTOM=4. */
    public static final class YGravity {
        public static final int CENTER = 0;
        public static final int ABOVE = 1;
        public static final int BELOW = 2;
        public static final int ALIGN_TOP = 3;
        public static final int ALIGN_BOTTOM = 4;
    }

    /** Horizontal places: CENTER=0, LEFT=1, RIGHT=2, ALIGN_LEFT=3, ALIGN_RIGHT=4. */
    public static final class XGravity {
        public static final int CENTER = 0;
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
        public static final int ALIGN_LEFT = 3;
        public static final int ALIGN_RIGHT = 4;
    }

    protected Context mContext;
    private PopupWindow mPopupWindow;
    private View mContentView;
    private int mAnimationStyle;
    private boolean mFocusAndOutsideEnable = true;
    private boolean mNeedReMeasureWH;
    private PopupWindow.OnDismissListener mOnDismissListener;
    private int mYGravity;
    private int mXGravity;
    private int mOffsetX;
    private int mOffsetY;

    public void initPopup(Context context) {
        mContext = context;
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(context);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOnDismissListener(this);
        }
    }

    /** initPopup with the layout inflated as the content view, which onPopupCreated then gets. */
    public void initPopup(Context context, int layoutId) {
        initPopup(context);
        setContentView(LayoutInflater.from(context).inflate(layoutId, null));
        onPopupCreated(mContentView, self());
    }

    /** Called once the popup's window and content view are made. */
    protected void onPopupCreated(View view, T popup) {
    }

    public PopupWindow popupWindow() {
        return getPopupWindow();
    }

    /** Shows the popup at the anchor as showAtAnchorView does, and keeps the placement for showAt. */
    public T attachTo(View anchor, int yGravity, int xGravity, int x, int y) {
        mYGravity = yGravity;
        mXGravity = xGravity;
        mOffsetX = x;
        mOffsetY = y;
        return showAtAnchorView(anchor, yGravity, xGravity, x, y);
    }

    /** Shows the popup at another anchor with the placement that attachTo kept. */
    public T showAt(View anchor) {
        return showAtAnchorView(anchor, mYGravity, mXGravity, mOffsetX, mOffsetY);
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T setContentView(View contentView) {
        mContentView = contentView;
        if (mPopupWindow != null) {
            mPopupWindow.setContentView(contentView);
        }
        return self();
    }

    public View contentView() {
        return mContentView;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public T setStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        if (mPopupWindow != null) {
            mPopupWindow.setAnimationStyle(animationStyle);
        }
        return self();
    }

    /** Whether the popup takes focus and a touch outside closes it. */
    public T setFocusAndOutsideEnable(boolean focusAndOutsideEnable) {
        mFocusAndOutsideEnable = focusAndOutsideEnable;
        return self();
    }

    /** Measure the content again before the next show (after its content changed). */
    public T setNeedReMeasureWH(boolean needReMeasureWH) {
        mNeedReMeasureWH = needReMeasureWH;
        return self();
    }

    public T setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mOnDismissListener = listener;
        return self();
    }

    public boolean isShowing() {
        return mPopupWindow != null && mPopupWindow.isShowing();
    }

    public T showAtAnchorView(View anchor, int yGravity, int xGravity) {
        return showAtAnchorView(anchor, yGravity, xGravity, 0, 0);
    }

    public T showAtAnchorView(View anchor, int yGravity, int xGravity, int x, int y) {
        if (mPopupWindow == null) {
            initPopup(anchor.getContext());
            if (mContentView != null) {
                mPopupWindow.setContentView(mContentView);
            }
            if (mAnimationStyle != 0) {
                mPopupWindow.setAnimationStyle(mAnimationStyle);
            }
        }
        mPopupWindow.setFocusable(mFocusAndOutsideEnable);
        mPopupWindow.setOutsideTouchable(mFocusAndOutsideEnable);
        View content = mPopupWindow.getContentView();
        if (content.getMeasuredWidth() == 0 || mNeedReMeasureWH) {
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mNeedReMeasureWH = false;
        }
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        int offsetX = x + xOffset(anchor.getWidth(), width, xGravity);
        int offsetY = y + yOffset(anchor.getHeight(), height, yGravity);
        if (mPopupWindow.isShowing()) {
            mPopupWindow.update(anchor, offsetX, offsetY, width, height);
        } else {
            mPopupWindow.showAsDropDown(anchor, offsetX, offsetY, android.view.Gravity.NO_GRAVITY);
            onPopupShown(content, self());
        }
        return self();
    }

    private static int xOffset(int anchorWidth, int width, int gravity) {
        switch (gravity) {
            case XGravity.LEFT:
                return -width;
            case XGravity.RIGHT:
                return anchorWidth;
            case XGravity.ALIGN_RIGHT:
                return anchorWidth - width;
            case XGravity.CENTER:
                return (anchorWidth - width) / 2;
            default:
                return 0;
        }
    }

    /** Offsets below the anchor's bottom edge, where showAsDropDown places the popup. */
    private static int yOffset(int anchorHeight, int height, int gravity) {
        switch (gravity) {
            case YGravity.ABOVE:
                return -(anchorHeight + height);
            case YGravity.ALIGN_TOP:
                return -anchorHeight;
            case YGravity.ALIGN_BOTTOM:
                return -height;
            case YGravity.CENTER:
                return -(anchorHeight + height) / 2;
            default:
                return 0;
        }
    }

    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onDismiss() {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
        onPopupDismiss();
    }

    /** Called once the popup is on screen. */
    protected void onPopupShown(View view, T popup) {
    }

    /** Called once the popup has closed. */
    protected void onPopupDismiss() {
    }
}
