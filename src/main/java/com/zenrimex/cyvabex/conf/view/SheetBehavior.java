/*
 * Drives a draggable sheet inside a CoordinatorLayout that rests at an expanded, collapsed or
 * hidden offset along one axis, chosen by an orientation value. The behavior receives the
 * CoordinatorLayout's touch, layout and nested-scroll callbacks and feeds touches to a
 * ViewDragHelper. Everything that depends on the axis goes to a SheetDelegate picked for the
 * orientation: it computes the offsets, clamps dragging, picks a resting state on release and
 * animates there through SettleRunnable. The shared state is the state constant, peekHeight,
 * hideable and weak references to the sheet and its first nested scrolling descendant.
 * onLayoutChild creates the drag helper and those references, so layout must run before touch or
 * nested-scroll handling, and every state change passes through setStateInternal, which notifies
 * the single registered StateCallback.
 */
package com.zenrimex.cyvabex.conf.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.math.MathUtils;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import app.res.StyleableAttrs;

import java.lang.ref.WeakReference;

public class SheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * DRAGGING and SETTLING are transient: onRestoreInstanceState turns them into COLLAPSED.
     * EXPANDED, COLLAPSED and HIDDEN are the resting positions that each delegate maps to an
     * offset.
     */
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    /**
     * createDelegate accepts only these four values and throws IllegalArgumentException for any
     * other. TOP and BOTTOM move the sheet's top edge, and LEFT and RIGHT move its left edge.
     */
    public static final int SHEET_ORIENTATION_BOTTOM = 1;
    public static final int SHEET_ORIENTATION_TOP = 2;
    public static final int SHEET_ORIENTATION_LEFT = 3;
    public static final int SHEET_ORIENTATION_RIGHT = 4;

    /**
     * Every shouldHide multiplies the release velocity by this to project where the sheet would
     * travel, e.g. 500 px/s adds 50 px to the current position.
     */
    private static final float HIDE_FRICTION = 0.1f;
    /**
     * A sheet hides when that projected position lies more than this fraction of peekHeight past
     * the collapsed offset; with peekHeight 100 the projection must be over 50 px beyond it.
     */
    private static final float HIDE_THRESHOLD = 0.5f;

    /**
     * Pixels the delegates add to or subtract from the child's or parent's size to derive the
     * collapsed and hidden offsets.
     */
    public int peekHeight;
    public boolean hideable;
    public ViewDragHelper viewDragHelper;
    /**
     * Set at ACTION_DOWN when the gesture starts outside both the sheet and its scrolling child,
     * or when the sheet is not shown; while set, neither interception nor explicit capture happens
     * for that gesture.
     */
    public boolean ignoreEvents;
    /**
     * Last nested pre-scroll delta on the sheet's axis; onStopNestedScroll uses only its sign to
     * choose the resting state, and onStartNestedScroll zeroes both fields.
     */
    public int lastNestedScrollDy;
    public int lastNestedScrollDx;
    /**
     * Both references are replaced on every onLayoutChild and are null before the first layout;
     * the interception and nested-scroll handlers call nestedScrollingChildRef.get() directly, so
     * they depend on layout having run.
     */
    public WeakReference<View> viewRef;
    public WeakReference<View> nestedScrollingChildRef;
    public StateCallback callback;
    public VelocityTracker velocityTracker;
    /**
     * Pointer that went down inside the scrolling child, or -1, the value of both
     * MotionEvent.INVALID_POINTER_ID and ViewDragHelper.INVALID_POINTER; tryCaptureView and the
     * velocity getters read it.
     */
    public int activePointerId;
    /**
     * Coordinates of the last ACTION_DOWN, compared with later MOVE positions against the drag
     * helper's touch slop.
     */
    public int initialY;
    public int initialX;
    /**
     * Created lazily by whichever of layout, interception or setState runs first, and replaced by
     * setOrientation.
     */
    public SheetDelegate delegate;
    public boolean touchingScrollingChild;
    /**
     * Starts collapsed; a setState call before layout can store another resting state here, which
     * the next layout applies.
     */
    public int state = STATE_COLLAPSED;
    public int orientation = SHEET_ORIENTATION_TOP;
    /**
     * When false, onTouchEvent consumes MOVE and UP events before the drag helper sees them, so
     * the sheet cannot be moved by touch.
     */
    public boolean draggable = true;
    /**
     * Bridges ViewDragHelper to the current delegate: clamping, drag ranges and release handling
     * all go to the delegate, so the helper's behavior follows the orientation.
     */
    public final ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return delegate.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return delegate.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            return delegate.getHorizontalDragRange(child);
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return delegate.getVerticalDragRange(child);
        }

        @Override
        public void onViewDragStateChanged(int dragState) {
            // Only the start of a drag is mapped here; SETTLING and the resting states are set by
            // the delegate's release and settle code.
            if (dragState == ViewDragHelper.STATE_DRAGGING) {
                setStateInternal(STATE_DRAGGING);
            }
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Reports the coordinate on the sheet's own axis, the top edge for TOP and BOTTOM and
            // the left edge for LEFT and RIGHT, so dispatchOnSlide compares it with offsets on the
            // same axis.
            if (orientation != SHEET_ORIENTATION_LEFT && orientation != SHEET_ORIENTATION_RIGHT) {
                delegate.dispatchOnSlide(top);
            } else {
                delegate.dispatchOnSlide(left);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xVelocity, float yVelocity) {
            delegate.onViewReleased(releasedChild, xVelocity, yVelocity);
        }

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // A sheet already being dragged is not captured a second time.
            if (state == STATE_DRAGGING) {
                return false;
            }
            // Applies only to the pointer that went down inside the scrolling child, as recorded
            // by onInterceptTouchEvent.
            if (state == STATE_EXPANDED && activePointerId == pointerId) {
                View scroll = nestedScrollingChildRef.get();
                if (scroll != null) {
                    // Let the scrolling child consume the touch while it can still scroll
                    if (orientation == SHEET_ORIENTATION_RIGHT) {
                        // The scroll direction checked matches each orientation: rightward for
                        // RIGHT, leftward for LEFT, upward for TOP and downward for BOTTOM.
                        if (ViewCompat.canScrollHorizontally(scroll, 1)) {
                            return false;
                        }
                    } else if (orientation == SHEET_ORIENTATION_LEFT) {
                        if (ViewCompat.canScrollHorizontally(scroll, -1)) {
                            return false;
                        }
                    } else if (orientation == SHEET_ORIENTATION_TOP) {
                        if (ViewCompat.canScrollVertically(scroll, -1)) {
                            return false;
                        }
                    } else if (orientation == SHEET_ORIENTATION_BOTTOM && ViewCompat.canScrollVertically(scroll, 1)) {
                        return false;
                    }
                }
            }
            // Only the sheet laid out by this behavior can be captured; before the first layout
            // viewRef is null, so nothing is captured.
            return viewRef != null && viewRef.get() == child;
        }
    };
    /**
     * Upper bound passed to VelocityTracker.computeCurrentVelocity; only the attribute constructor
     * assigns it.
     */
    public float maximumFlingVelocity;

    /**
     * No attributes are read here, so peekHeight, hideable and orientation keep their field
     * defaults until a setter changes them.
     */
    public SheetBehavior() {}

    public SheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.SHEET_BEHAVIOR);
        // No delegate exists yet, so setPeekHeight only stores the raw value; the delegate's
        // clamping to zero is not applied here.
        setPeekHeight(array.getDimensionPixelSize(StyleableAttrs.SHEET_BEHAVIOR_PEEK_HEIGHT, 0));
        setHideable(array.getBoolean(StyleableAttrs.SHEET_BEHAVIOR_HIDEABLE, false));
        // Only the orientation value is stored; the matching delegate is built on first use.
        orientation = array.getInt(StyleableAttrs.SHEET_BEHAVIOR_ORIENTATION, SHEET_ORIENTATION_TOP);
        array.recycle();
        maximumFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * Callback for monitoring events about sheets.
     */
    public abstract static class StateCallback {

        /**
         * Called when the sheet changes its state.
         *
         * @param bottomSheet The sheet view.
         * @param newState The new state.
         */
        public abstract void onStateChanged(@NonNull View bottomSheet, int newState);

        /**
         * Called when the sheet is being dragged.
         *
         * @param bottomSheet The sheet view.
         * @param previousFraction The previously reported offset.
         * @param slideOffset The new offset of this sheet.
         */
        public abstract void onSlide(@NonNull View bottomSheet, float previousFraction, float slideOffset);
    }

    /**
     * A utility function to get the {@link SheetBehavior} associated with the {@code view}.
     *
     * @param view The {@link View} with {@link SheetBehavior}.
     * @return The {@link SheetBehavior} associated with the {@code view}.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static <V extends View> SheetBehavior<V> from(@NonNull V view) {
        // Throws IllegalArgumentException when the view is not a direct CoordinatorLayout child or
        // carries a different behavior; the final cast is unchecked, so the caller's V is not
        // verified against the sheet's type.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior =
                ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof SheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        return (SheetBehavior<V>) behavior;
    }

    /**
     * Depth-first search in child index order. It returns the view itself if it implements
     * NestedScrollingChild, else the first such descendant, else null; onLayoutChild stores the
     * result as the scrolling child that interception, capture and nested scrolling respect.
     */
    @Nullable
    public final View findScrollingChild(@Nullable View view) {
        if (view instanceof NestedScrollingChild) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }

    public final int getPeekHeight() {
        return peekHeight;
    }

    public final int getState() {
        return state;
    }

    /**
     * Computes pixels per second (units of 1000 ms), capped at maximumFlingVelocity, for the
     * pointer in activePointerId; velocityTracker must be non-null, which holds after a touch
     * event was recorded and before the next reset.
     */
    public final float getXVelocity() {
        velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
        return VelocityTrackerCompat.getXVelocity(velocityTracker, activePointerId);
    }

    public final float getYVelocity() {
        velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
        return VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);
    }

    /**
     * Decides whether the CoordinatorLayout takes the gesture from the sheet's children. Every
     * event is recorded for velocity, and the drag helper gets the first chance to intercept.
     * Otherwise the gesture is taken on a MOVE only when it has passed the touch slop and the
     * scrolling child either cannot scroll further in the checked direction or the pointer has
     * left it.
     */
    @Override
    public boolean onInterceptTouchEvent(@NonNull CoordinatorLayout parent,
        @NonNull V child, @NonNull MotionEvent event) {
        // A sheet that is not shown ignores the rest of the gesture; the flag stays set until UP
        // or CANCEL clears it.
        if (!child.isShown()) {
            ignoreEvents = true;
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Clearing before recording starts a fresh velocity history for the new gesture.
            reset();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The gesture is over, so the scrolling-child pointer is forgotten; an ignored
                // gesture also ends here, and its flag is cleared for the next one.
                touchingScrollingChild = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (ignoreEvents) {
                    // Reset the ignore flag
                    ignoreEvents = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                initialY = (int) event.getY();
                initialX = (int) event.getX();
                // If the touch lands in the scrolling child found at the last layout, its pointer
                // is remembered so tryCaptureView can leave the gesture to that child.
                View scroll = nestedScrollingChildRef.get();
                if (scroll != null && parent.isPointInChildBounds(scroll, initialX, initialY)) {
                    activePointerId = event.getPointerId(event.getActionIndex());
                    touchingScrollingChild = true;
                }
                // Only touches that hit neither the scrolling child nor the sheet are ignored;
                // e.g. a touch inside the sheet but outside its list keeps ignoreEvents false
                // while activePointerId stays -1.
                ignoreEvents =
                    activePointerId == MotionEvent.INVALID_POINTER_ID && !parent.isPointInChildBounds(child,
                        initialX, initialY);
                break;
            default:
                break;
        }
        // The helper returns true once it has started dragging the sheet, which depends on
        // tryCaptureView and the delegate's drag ranges; ignored gestures skip this check.
        if (!ignoreEvents && viewDragHelper.shouldInterceptTouchEvent(event)) {
            return true;
        }
        View scroll = nestedScrollingChildRef.get();
        if (delegate == null) {
            delegate = createDelegate(orientation);
        }
        // scrollTouch becomes true once the pointer has moved past the slop on the orientation's
        // axis since ACTION_DOWN. If the scrolling child can still scroll in the checked
        // direction, it stays true only when the pointer is now outside that child.
        boolean scrollTouch = false;

        if (scroll != null) {
            // Example for RIGHT with a slop of 16 px: an initialX of 300 and a current x of 330
            // pass the slop, but if the list can still scroll right and x 330 lies inside it,
            // scrollTouch goes back to false and the list keeps the gesture.
            if (orientation == SHEET_ORIENTATION_RIGHT) {
                if (Math.abs(initialX - event.getX()) > viewDragHelper.getTouchSlop()) {
                    scrollTouch = true;
                }
                if (ViewCompat.canScrollHorizontally(scroll, 1)) {
                    if (!scrollTouch || parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())) {
                        scrollTouch = false;
                    } else {
                        scrollTouch = true;
                    }
                }
            } else if (orientation == SHEET_ORIENTATION_LEFT) {
                if (Math.abs(initialX - event.getX()) > viewDragHelper.getTouchSlop()) {
                    scrollTouch = true;
                }
                if (ViewCompat.canScrollHorizontally(scroll, -1)) {
                    if (!scrollTouch || parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())) {
                        scrollTouch = false;
                    } else {
                        scrollTouch = true;
                    }
                }
            } else if (orientation == SHEET_ORIENTATION_TOP) {
                if (Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
                    scrollTouch = true;
                }
                if (ViewCompat.canScrollVertically(scroll, -1)) {
                    if (!scrollTouch || parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())) {
                        scrollTouch = false;
                    } else {
                        scrollTouch = true;
                    }
                }
            } else if (orientation == SHEET_ORIENTATION_BOTTOM) {
                if (Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
                    scrollTouch = true;
                }
                if (ViewCompat.canScrollVertically(scroll, 1)) {
                    if (!scrollTouch || parent.isPointInChildBounds(scroll, (int) event.getX(), (int) event.getY())) {
                        scrollTouch = false;
                    } else {
                        scrollTouch = true;
                    }
                }
            }

        }
        // All conditions must hold, so DOWN, UP and CANCEL never intercept through this path, and
        // the drag helper is consulted once more with the same event.
        return action == MotionEvent.ACTION_MOVE && scroll != null && !ignoreEvents && state != STATE_DRAGGING && scrollTouch && viewDragHelper.shouldInterceptTouchEvent(event);
    }

    /**
     * Runs on every layout pass. The parent positions the child first, then the delegate
     * recomputes the offsets from the new sizes and moves the child to the offset of the current
     * resting state.
     */
    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child,
        int layoutDirection) {
        // Copies fitsSystemWindows from the parent, so the child handles window insets the same
        // way the parent does.
        if (ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)) {
            ViewCompat.setFitsSystemWindows(child, true);
        }
        // Position before the parent's layout, used to put a moving sheet back where it was.
        int top = child.getTop();
        int left = child.getLeft();
        // First let the parent lay it out
        try {
            // An exception from the parent's layout is discarded, and the offsets below are
            // applied to whatever position the child then has.
            parent.onLayoutChild(child, layoutDirection);
        } catch (Exception ignored) {

        }
        if (delegate == null) {
            delegate = createDelegate(orientation);
        }
        if (viewDragHelper == null) {
            // Created here because it needs the parent. ViewDragHelper.create scales the touch
            // slop by 1 / sensitivity, so 0.2f gives five times the system slop.
            viewDragHelper = ViewDragHelper.create(parent, 0.2f, dragCallback);
        }
        // Sets the offsets and moves the child for a resting state; for DRAGGING and SETTLING the
        // child keeps the parent's position until the step below restores it.
        delegate.onLayoutChildOffsets(child);

        // Keep the current position while dragging or settling
        if (state == STATE_DRAGGING || state == STATE_SETTLING) {
            if (orientation == SHEET_ORIENTATION_TOP || orientation == SHEET_ORIENTATION_BOTTOM) {
                // Example: the sheet was at top 300 and the parent laid it out at 0, so an offset
                // of 300 puts it back.
                ViewCompat.offsetTopAndBottom(child, top - child.getTop());
            } else {
                ViewCompat.offsetLeftAndRight(child, left - child.getLeft());
            }
        }
        // Refreshed on every layout so that a replaced child or scrolling descendant is picked up.
        viewRef = new WeakReference<>(child);
        nestedScrollingChildRef = new WeakReference<>(findScrollingChild(child));
        return true;
    }

    /**
     * Consumes every pre-fling while the sheet is not expanded, so the scrolling child does not
     * fling; when the sheet is expanded, the default handling decides.
     */
    @Override
    public boolean onNestedPreFling(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child,
        @NonNull View target, float velocityX, float velocityY) {
        return state != STATE_EXPANDED || super.onNestedPreFling(coordinatorLayout, child, target,
            velocityX, velocityY);
    }

    /**
     * Needs a delegate, which exists once layout or interception has run; the delegate moves the
     * sheet and fills consumed for the axis it owns.
     */
    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout,
        @NonNull V child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        delegate.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
    }

    /**
     * The restored state takes effect when the delegate's onLayoutChildOffsets next runs.
     */
    @Override
    public void onRestoreInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child,
        @NonNull Parcelable state) {
        if (!(state instanceof SavedState)) {
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(parent, child, ss.getSuperState());
        // Intermediate states are restored as collapsed state
        int savedState = ss.state;
        if (savedState == STATE_DRAGGING || savedState == STATE_SETTLING) {
            this.state = STATE_COLLAPSED;
        } else {
            // A saved hidden state turns hiding on, so the delegate's layout can place the sheet
            // at the hidden offset.
            if (savedState == STATE_HIDDEN && !hideable) {
                hideable = true;
            }
            this.state = savedState;
        }
    }

    @NonNull
    @Override
    public Parcelable onSaveInstanceState(@NonNull CoordinatorLayout parent, @NonNull V child) {
        // Only the state integer is saved; peekHeight, hideable and orientation are not part of
        // the saved state.
        return new SavedState(super.onSaveInstanceState(parent, child), state);
    }

    /**
     * Accepts a nested scroll only from the scrolling child found at layout and only on the
     * orientation's axis: vertical for TOP and BOTTOM, horizontal for LEFT and RIGHT. Deltas from
     * the previous scroll are cleared first, so onStopNestedScroll sees only this scroll's
     * direction.
     */
    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
        @NonNull V child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        lastNestedScrollDy = 0;
        lastNestedScrollDx = 0;
        View scroll = nestedScrollingChildRef.get();
        boolean nestedScrollingEnabled = (orientation != SHEET_ORIENTATION_RIGHT && orientation != SHEET_ORIENTATION_LEFT)
            ? ((axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0 && delegate.getVerticalScrollDirection() != 0)
            : ((axes & ViewCompat.SCROLL_AXIS_HORIZONTAL) != 0 && delegate.getHorizontalScrollDirection() != 0);

        return target == scroll && nestedScrollingEnabled;
    }

    /**
     * The delegate settles the sheet using the last delta's sign and the tracker's velocity.
     */
    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull V child, @NonNull View target) {
        delegate.onStopNestedScroll(coordinatorLayout, child, target);
    }

    /**
     * Handles touches after interception. The drag helper processes each event and moves the
     * captured sheet, and the return value keeps the gesture coming to this behavior unless it is
     * ignored.
     */
    @Override
    public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull V child,
        @NonNull MotionEvent event) {
        if (!child.isShown()) {
            return false;
        }
        int action = event.getActionMasked();
        // A non-draggable sheet consumes these events without acting on them, so the helper never
        // sees a move or a release; DOWN still reaches the helper.
        if (!draggable && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)) {
            return true;
        }
        // A new DOWN during a drag is consumed before the helper sees it, so the current capture
        // is not reset.
        if (state == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (viewDragHelper != null) {
            viewDragHelper.processTouchEvent(event);
        }
        // Reset runs after the helper has processed DOWN; the tracker is then recreated and
        // records that DOWN.
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // The ViewDragHelper tries to capture only the top-most View. We have to explicitly tell it
        // to capture the sheet in case it is not captured and the touch slop is passed.
        if (action == MotionEvent.ACTION_MOVE && !ignoreEvents) {
            // The horizontal check runs first. Delegates for TOP and BOTTOM report 0 horizontally
            // and LEFT and RIGHT report 0 vertically, so only the orientation's axis can trigger
            // the capture.
            if (delegate.getHorizontalScrollDirection() != 0 && Math.abs(initialX - event.getX()) > viewDragHelper.getTouchSlop()) {
                viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
            } else if (delegate.getVerticalScrollDirection() != 0 && Math.abs(initialY - event.getY()) > viewDragHelper.getTouchSlop()) {
                viewDragHelper.captureChildView(child, event.getPointerId(event.getActionIndex()));
            }
        }
        return !ignoreEvents;
    }

    /**
     * Drops the recorded pointer and recycles the velocity tracker; the velocity getters must not
     * run again until a new tracker has been obtained.
     */
    public final void reset() {
        activePointerId = ViewDragHelper.INVALID_POINTER;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void setDraggable(boolean flag) {
        draggable = flag;
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    /**
     * Before any delegate exists, the value is stored as given; otherwise the delegate clamps it
     * and recomputes the collapsed offset.
     */
    public final void setPeekHeight(int peekHeight) {
        this.peekHeight = peekHeight;
        if (delegate != null) {
            delegate.onSetPeekHeight(this.peekHeight);
        }
    }

    /**
     * Ensures a delegate exists, so a request made before layout is stored rather than lost.
     */
    public final void setState(final int state) {
        if (delegate == null) {
            delegate = createDelegate(orientation);
        }
        delegate.onSetState(state);
    }

    /**
     * The single place where the state field changes outside setState and restore. Repeated values
     * are dropped, so the callback fires once per change, and nothing is reported once the sheet
     * reference is cleared; viewRef must already be set by layout.
     */
    public final void setStateInternal(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        View bottomSheet = viewRef.get();
        if (bottomSheet != null) {
            if (callback != null) {
                callback.onStateChanged(bottomSheet, state);
            }
        }
    }

    /**
     * Each call builds a fresh delegate whose offsets stay zero until its onLayoutChildOffsets
     * runs.
     */
    public SheetDelegate createDelegate(int orientation) {
        switch (orientation) {
            case SHEET_ORIENTATION_BOTTOM:
                return new BottomSheetDelegate();
            case SHEET_ORIENTATION_TOP:
                return new TopSheetDelegate();
            case SHEET_ORIENTATION_LEFT:
                return new LeftSheetDelegate();
            case SHEET_ORIENTATION_RIGHT:
                return new RightSheetDelegate();
            default:
                throw new IllegalArgumentException("invalid orientation");
        }
    }

    public boolean isDraggable() {
        return draggable;
    }

    public boolean isHideable() {
        return hideable;
    }

    /** The callback slot holds one callback; a new one replaces the old. */
    public void addCallback(StateCallback callback) {
        this.callback = callback;
    }

    /**
     * Writes the same slot as addCallback and setCallback.
     */
    public void addSheetCallback(StateCallback callback) {
        addCallback(callback);
    }

    /**
     * Both go through setState, so the move animates, or is posted when the parent has a layout
     * pending.
     */
    public void expand() {
        setState(STATE_EXPANDED);
    }

    public void collapse() {
        setState(STATE_COLLAPSED);
    }

    /** The callback under the name the location screens use. */
    public abstract static class SheetCallback extends StateCallback {
    }

    /**
     * Hides the sheet with animation.
     */
    public void hide() {
        // Takes the hidden position only when hideable; otherwise the delegates settle at the
        // collapsed offset.
        setState(STATE_HIDDEN);
    }

    /**
     * Moves the view so that its top, or its left for LEFT and RIGHT, becomes 0; e.g. a top of 380
     * is shifted by -380. It reads the current orientation, so orientation must be set first.
     */
    public final void resetChildOffset(View view) {
        if (orientation == SHEET_ORIENTATION_TOP || orientation == SHEET_ORIENTATION_BOTTOM) {
            ViewCompat.offsetTopAndBottom(view, -view.getTop());
        } else {
            ViewCompat.offsetLeftAndRight(view, -view.getLeft());
        }
    }

    /**
     * Sets the callback to be notified of sheet events.
     *
     * @param callback The callback to notify when sheet events occur.
     */
    public void setCallback(@Nullable StateCallback callback) {
        this.callback = callback;
    }

    /**
     * The new delegate starts with zero offsets. When a sheet is already laid out, it is moved
     * back to 0 on the new axis and placed for the current state at once, without waiting for the
     * next layout.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        this.delegate = createDelegate(orientation);
        if (viewRef != null && viewRef.get() != null) {
            resetChildOffset(viewRef.get());
            delegate.onLayoutChildOffsets(viewRef.get());
        }
    }

    /**
     * Writes the superclass data and then the state int; the Parcel constructor must read them in
     * the same order as writeToParcel writes them.
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public final int state;

        public SavedState(Parcel source) {
            super(source);
            state = source.readInt();
        }

        public SavedState(Parcelable superState, int state) {
            super(superState);
            this.state = state;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }
    }

    /**
     * Strategy for one orientation. As an inner class it reads and writes the enclosing behavior's
     * state, peekHeight, hideable, viewRef and callback directly. Offsets are positions of the
     * child's top or left edge on the sheet's axis, computed in onLayoutChildOffsets from the
     * child's and parent's sizes.
     */
    public abstract class SheetDelegate {

        public int expandedOffset;

        public int collapsedOffset;

        /**
         * Only the TOP delegate sets hiddenOffset, and only LEFT and RIGHT set
         * alternateHiddenOffset; both otherwise stay 0, which dispatchOnSlide treats as unknown.
         */
        public int hiddenOffset;
        public int alternateHiddenOffset;

        /**
         * Previous fraction passed to onSlide, so a callback can compare the old and new values.
         */
        public float lastSlideOffset;

        public abstract int clampViewPositionHorizontal(View child, int left, int dx);

        public abstract int clampViewPositionVertical(View child, int top, int dy);

        public abstract void onLayoutChildOffsets(View child);

        public abstract void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
            View child, View target, int dx, int dy, int[] consumed);

        public abstract void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target);

        public abstract void onViewReleased(View releasedChild, float xVelocity, float yVelocity);

        public abstract void onSetPeekHeight(int peekHeight);

        public abstract void onSetState(int state);

        public abstract int getVerticalScrollDirection();

        /**
         * A default of 0 marks an axis the orientation does not use: a zero drag range keeps
         * ViewDragHelper from starting a drag on that axis, and a zero direction disables capture
         * and nested scrolling there.
         */
        public int getHorizontalScrollDirection() {
            return 0;
        }

        public int getVerticalDragRange(View child) {
            return 0;
        }

        public int getHorizontalDragRange(View child) {
            return 0;
        }

        /**
         * Called with the sheet's current top or left after every helper move and every nested
         * pre-scroll.
         */
        public void dispatchOnSlide(int newaxis) {
            View child = viewRef.get();
            if (child != null && callback != null) {
                // Gives the fraction of travel from collapsed (0) toward the expanded side. The
                // cast makes this a float division, so a collapsedOffset equal to expandedOffset
                // yields Infinity or NaN instead of throwing. Example with collapsedOffset -400 and
                // expandedOffset 0: a position of -200 gives (-400 + 200) / (-400 - 0) = 0.5, and
                // 0 gives 1.
                float slideOffset = (float) (collapsedOffset - newaxis) / (collapsedOffset - expandedOffset);
                if (slideOffset < 0) {
                    // Beyond the collapsed offset: measure against the known hidden offset
                    int hidden = hiddenOffset != 0 ? hiddenOffset : alternateHiddenOffset;
                    if (hidden != 0) {
                        // Example for TOP with collapsed 900, expanded 400 and hidden 1000:
                        // position 950 first gives (900 - 950) / 500 = -0.1, then -((950 - 900) /
                        // (1000 - 900)) = -0.5. The BOTTOM delegate sets neither hidden field, so
                        // its negative fraction stays as first computed.
                        slideOffset = -((float) (newaxis - collapsedOffset) / (hidden - collapsedOffset));
                    }
                }
                callback.onSlide(child, lastSlideOffset, slideOffset);
                lastSlideOffset = slideOffset;
            }
        }
    }

    /**
     * Each run advances the helper's settle animation by one frame through continueSettling and
     * reposts the runnable on the next animation frame until the helper reports it has finished;
     * then the target state is set. With no drag helper it finishes on the first run.
     */
    public class SettleRunnable implements Runnable {

        public final View view;

        public final int targetState;

        public SettleRunnable(View view, int targetState) {
            this.view = view;
            this.targetState = targetState;
        }

        @Override
        public void run() {
            if (viewDragHelper != null && viewDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(view, this);
            } else {
                setStateInternal(this.targetState);
            }
        }
    }

    /**
     * Offsets of the top edge: expanded at 0, collapsed at -childHeight + peekHeight, hidden at
     * collapsedOffset - peekHeight, which is -childHeight. Example: childHeight 500 and peekHeight
     * 100 give collapsed -400 and hidden -500, and expanding raises the top value.
     */
    public class BottomSheetDelegate extends SheetDelegate {

        public int childHeight;

        @Override
        public int getVerticalScrollDirection() {
            // The behavior only checks whether this is nonzero; here it enables vertical capture
            // in onTouchEvent and vertical nested scrolls in onStartNestedScroll.
            return 1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Horizontal moves are cancelled by keeping the current left.
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the lowest allowed position and expandedOffset; with the
            // example numbers that is -500..0 when hideable and -400..0 otherwise.
            return MathUtils.clamp(top, hideable ? collapsedOffset - peekHeight : collapsedOffset,
                expandedOffset);
        }

        @Override
        public int getVerticalDragRange(View child) {
            if (hideable) {
                // Size of that clamp range: 0 - (-400) + 100 = 500 when hideable in the example.
                return expandedOffset - collapsedOffset + peekHeight;
            } else {
                return expandedOffset - collapsedOffset;
            }
        }

        @Override
        public void onLayoutChildOffsets(View child) {
            // Recomputed on every layout, so a resized child moves its collapsed offset with it.
            // offsetTopAndBottom adds to the position the parent just gave; states other than the
            // three below move nothing.
            childHeight = child.getHeight();
            collapsedOffset = -childHeight + peekHeight;
            expandedOffset = 0;
            if (state == STATE_EXPANDED) {
                ViewCompat.offsetTopAndBottom(child, expandedOffset);
            } else if (hideable && state == STATE_HIDDEN) {
                ViewCompat.offsetTopAndBottom(child, collapsedOffset - peekHeight);
            } else if (state == STATE_COLLAPSED) {
                ViewCompat.offsetTopAndBottom(child, collapsedOffset);
            }
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
            // newaxis is where the top would be if the whole delta were taken; dy > 0 lowers the
            // top toward collapsed and hidden, and the sheet moves only once the target cannot
            // scroll down any further.
            int currentaxis = child.getTop();
            int newaxis = currentaxis - dy;
            if (dy > 0) {
                // Upward
                if (!ViewCompat.canScrollVertically(target, 1)) {
                    // Example: top -350, collapsed -400 and dy 80 give newaxis -430, so only 50 is
                    // consumed and the top stops at -400; a hideable sheet takes the whole 80 and
                    // may pass the collapsed offset.
                    if (newaxis < collapsedOffset && !hideable) {
                        // Force collapse
                        consumed[1] = currentaxis - collapsedOffset;
                        ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                        setStateInternal(SheetBehavior.STATE_COLLAPSED);
                    } else {
                        // Just drag the view
                        consumed[1] = dy;
                        ViewCompat.offsetTopAndBottom(child, -dy);
                        setStateInternal(SheetBehavior.STATE_DRAGGING);
                    }
                }
            } else if (dy < 0) {
                // Downward
                if (newaxis > expandedOffset) {
                    // Force expand
                    consumed[1] = currentaxis - expandedOffset;
                    // This side needs no scrollability check. Example: top -30 and dy -50 give
                    // newaxis 20 > 0, so consumed is -30 and the top stops at 0.
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(SheetBehavior.STATE_EXPANDED);
                } else {
                    // Just drag the view
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(SheetBehavior.STATE_DRAGGING);
                }
            }
            // Reports the position even when nothing moved, e.g. when the target could still
            // scroll.
            dispatchOnSlide(child.getTop());
            // Kept for onStopNestedScroll, which uses only its sign.
            lastNestedScrollDy = dy;
        }

        /**
         * Settles the sheet when the nested scroll ends. The sign of the last delta wins over
         * position; a hideable sheet past collapsed may hide based on the tracker's velocity; a
         * zero delta picks the nearer resting offset; any positive delta collapses.
         */
        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            int top;
            int targetState;
            // Already fully expanded, so there is nothing to animate.
            if (child.getTop() == expandedOffset) {
                setStateInternal(SheetBehavior.STATE_EXPANDED);
                return;
            }
            // A negative delta moved the top toward expanded, so the direction of the last step
            // decides.
            if (lastNestedScrollDy < 0) {
                // Expand
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(child, getYVelocity())) {
                // Hide
                top = collapsedOffset - peekHeight;
                targetState = STATE_HIDDEN;
            } else if (lastNestedScrollDy == 0) {
                int currentaxis = child.getTop();
                // Ties go to collapsed; e.g. with expanded 0 and collapsed -400, a top of -200 is
                // equally far from both and collapses.
                if (Math.abs(currentaxis - expandedOffset) < Math.abs(currentaxis - collapsedOffset)) {
                    top = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                // Settle to collapsed
                top = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            // smoothSlideViewTo animates a view the helper has not captured, as during nested
            // scrolling; false means the sheet is already there, so the state is set at once.
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                setStateInternal(SheetBehavior.STATE_SETTLING);
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * Chooses the resting state after a drag: any downward velocity expands, then hiding is
         * tested, a zero velocity picks the nearer offset, and any other upward velocity
         * collapses.
         */
        @Override
        public void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {
            int top;
            int targetState;
            if (yVelocity > 0) {
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, yVelocity)) {
                top = collapsedOffset - peekHeight;
                targetState = STATE_HIDDEN;
            } else if (yVelocity == 0.f) {
                int currentaxis = releasedChild.getTop();
                if (Math.abs(currentaxis - expandedOffset) < Math.abs(currentaxis - collapsedOffset)) {
                    top = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                top = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            // settleCapturedViewAt is the ViewDragHelper call for the captured view during the
            // release callback, animating with the helper's own tracked velocity.
            if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(SheetBehavior.STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * Negative values become 0, and the collapsed offset is recomputed from the stored
         * childHeight, so the change takes effect without a new measurement. A collapsed sheet
         * whose offset changed requests layout to move there. Example: childHeight 500 and
         * peekHeight 120 give -380.
         */
        @Override
        public void onSetPeekHeight(int peekHeight) {
            int previousCollapsedOffset = collapsedOffset;
            SheetBehavior.this.peekHeight = Math.max(0, peekHeight);
            collapsedOffset = -childHeight + SheetBehavior.this.peekHeight;
            if (collapsedOffset != previousCollapsedOffset && state == STATE_COLLAPSED && viewRef != null) {
                View view = viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }

        /**
         * Before the first layout there is no view to move. Only resting states are stored then,
         * hidden only when hideable, and the next onLayoutChildOffsets applies them; other values
         * are dropped.
         */
        public void onSetState(int state) {
            if (state == getState()) {
                return;
            }
            if (viewRef == null) {
                if (state == STATE_COLLAPSED || state == STATE_EXPANDED || (hideable && state == STATE_HIDDEN)) {
                    SheetBehavior.this.state = state;
                }
                return;
            }
            View view = viewRef.get();
            if (view == null) {
                return;
            }
            ViewParent parent = view.getParent();
            // With a layout pending, the settle is posted to run after it, so the offsets come
            // from the new sizes.
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(view)) {
                view.post(() -> settleToStateNow(view, state));
            } else {
                settleToState(view, state);
            }
        }

        private void settleToStateNow(View view, int state) {
            settleToState(view, state);
        }

        /**
         * Returns false for any top strictly between collapsedOffset and 0, where |top| <
         * |collapsedOffset|. Example: peekHeight 100, collapsed -400, top -450 and velocity -200
         * project to -470, 70 px past collapsed, and 70 / 100 = 0.7 > 0.5, so the sheet hides. A
         * peekHeight of 0 makes this a float division by zero.
         */
        public boolean shouldHide(View child, float yVelocity) {
            if (Math.abs(child.getTop()) < Math.abs(collapsedOffset)) {
                // It should not hide, but collapse.
                return false;
            }
            float newaxis = child.getTop() + yVelocity * HIDE_FRICTION;
            return Math.abs(newaxis - collapsedOffset) / peekHeight > HIDE_THRESHOLD;
        }

        /**
         * Maps a state to its top offset; any other state, including hidden while not hideable,
         * uses the collapsed offset. SETTLING is reported before the slide starts, and the final
         * state follows at once if there is nothing to animate.
         */
        public void settleToState(View child, int state) {
            int top;
            if (state == STATE_COLLAPSED) {
                top = collapsedOffset;
            } else if (state == STATE_EXPANDED) {
                top = expandedOffset;
            } else if (hideable && state == STATE_HIDDEN) {
                top = collapsedOffset - peekHeight;
            } else {
                top = collapsedOffset;
            }
            setStateInternal(STATE_SETTLING);
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
            } else {
                setStateInternal(state);
            }
        }
    }

    /**
     * Offsets of the left edge: expanded at 0, collapsed at -childWidth + peekHeight, hidden at
     * -childWidth. Example: childWidth 600 and peekHeight 80 give collapsed -520 and hidden -600.
     * alternateHiddenOffset, the negated parent width, is used only by dispatchOnSlide.
     */
    public class LeftSheetDelegate extends SheetDelegate {

        public int childWidth;

        @Override
        public int getHorizontalScrollDirection() {
            // Nonzero, which enables horizontal capture and nested scrolling; the behavior does
            // not use the sign.
            return -1;
        }

        @Override
        public int getVerticalScrollDirection() {
            return 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The same clamp as for BOTTOM, applied to the left edge: -600..0 when hideable and
            // -520..0 otherwise in the example.
            return MathUtils.clamp(left, hideable ? collapsedOffset - peekHeight : collapsedOffset,
                expandedOffset);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int getHorizontalDragRange(View child) {
            if (hideable) {
                return expandedOffset - collapsedOffset + peekHeight;
            } else {
                return expandedOffset - collapsedOffset;
            }
        }

        @Override
        public void onLayoutChildOffsets(View child) {
            // Refreshed on every layout from the parent's width.
            if (child.getParent() instanceof View) {
                alternateHiddenOffset = -((View) child.getParent()).getWidth();
            }
            childWidth = child.getWidth();
            collapsedOffset = -childWidth + peekHeight;
            expandedOffset = 0;
            if (state == STATE_EXPANDED) {
                ViewCompat.offsetLeftAndRight(child, expandedOffset);
            } else if (hideable && state == STATE_HIDDEN) {
                ViewCompat.offsetLeftAndRight(child, collapsedOffset - peekHeight);
            } else if (state == STATE_COLLAPSED) {
                ViewCompat.offsetLeftAndRight(child, collapsedOffset);
            }
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
            int currentaxis = child.getLeft();
            // dx > 0 moves the left edge toward collapsed, and the sheet takes the delta only once
            // the target cannot scroll right any further.
            int newaxis = currentaxis - dx;
            if (dx > 0) {
                // Right
                if (!ViewCompat.canScrollHorizontally(target, 1)) {
                    // Example: left -500, collapsed -520 and dx 40 give newaxis -540, so 20 is
                    // consumed and the sheet stops collapsed.
                    if (newaxis < collapsedOffset && !hideable) {
                        // Force collapse
                        consumed[0] = currentaxis - collapsedOffset;
                        ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                        setStateInternal(SheetBehavior.STATE_COLLAPSED);
                    } else {
                        // Just drag the view
                        consumed[0] = dx;
                        ViewCompat.offsetLeftAndRight(child, -dx);
                        setStateInternal(SheetBehavior.STATE_DRAGGING);
                    }
                }
            } else if (dx < 0) {
                // Left
                if (newaxis > expandedOffset) {
                    // Force expand
                    consumed[0] = currentaxis - expandedOffset;
                    // Example: left -10 and dx -30 give newaxis 20 > 0, so consumed is -10 and the
                    // sheet stops at 0.
                    ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                    setStateInternal(SheetBehavior.STATE_EXPANDED);
                } else {
                    // Just drag the view
                    consumed[0] = dx;
                    ViewCompat.offsetLeftAndRight(child, -dx);
                    setStateInternal(SheetBehavior.STATE_DRAGGING);
                }
            }
            dispatchOnSlide(child.getLeft());
            lastNestedScrollDx = dx;
        }

        /**
         * Same decision order as the vertical delegates, applied to the left edge with the
         * horizontal velocity.
         */
        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            int left;
            int targetState;
            if (child.getLeft() == expandedOffset) {
                setStateInternal(SheetBehavior.STATE_EXPANDED);
                return;
            }
            // A negative delta raised the left edge toward 0, so the last step's direction
            // expands.
            if (lastNestedScrollDx < 0) {
                // Expand
                left = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(child, getXVelocity())) {
                // Hide
                left = collapsedOffset - peekHeight;
                targetState = STATE_HIDDEN;
            } else if (lastNestedScrollDx == 0) {
                int currentaxis = child.getLeft();
                if (Math.abs(currentaxis - expandedOffset) < Math.abs(currentaxis - collapsedOffset)) {
                    left = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    left = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                // Settle to collapsed
                left = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.smoothSlideViewTo(child, left, child.getTop())) {
                setStateInternal(SheetBehavior.STATE_SETTLING);
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * A positive velocity moves toward the expanded offset at 0; the remaining checks follow
         * the same order as the vertical delegates.
         */
        @Override
        public void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {
            int left;
            int targetState;
            if (xVelocity > 0) {
                left = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, xVelocity)) {
                left = collapsedOffset - peekHeight;
                targetState = STATE_HIDDEN;
            } else if (xVelocity == 0.f) {
                int currentaxis = releasedChild.getLeft();
                if (Math.abs(currentaxis - expandedOffset) < Math.abs(currentaxis - collapsedOffset)) {
                    left = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    left = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                left = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.settleCapturedViewAt(left, releasedChild.getTop())) {
                setStateInternal(SheetBehavior.STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * Recomputed from the stored childWidth with the clamped value; e.g. childWidth 600 and
         * peekHeight 80 give -520.
         */
        @Override
        public void onSetPeekHeight(int peekHeight) {
            int previousCollapsedOffset = collapsedOffset;
            SheetBehavior.this.peekHeight = Math.max(0, peekHeight);
            collapsedOffset = -childWidth + SheetBehavior.this.peekHeight;
            if (collapsedOffset != previousCollapsedOffset && state == STATE_COLLAPSED && viewRef != null) {
                View view = viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }

        /**
         * Same rules as the other delegates: stored before layout, posted while a layout is
         * pending, animated otherwise.
         */
        public void onSetState(int state) {
            if (state == getState()) {
                return;
            }
            if (viewRef == null) {
                if (state == STATE_COLLAPSED || state == STATE_EXPANDED || (hideable && state == STATE_HIDDEN)) {
                    SheetBehavior.this.state = state;
                }
                return;
            }
            View view = viewRef.get();
            if (view == null) {
                return;
            }
            ViewParent parent = view.getParent();
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(view)) {
                view.post(() -> settleToStateNow(view, state));
            } else {
                settleToState(view, state);
            }
        }

        private void settleToStateNow(View view, int state) {
            settleToState(view, state);
        }

        /**
         * Hiding is considered only once the left edge is at or past collapsed. Example: left -560
         * and velocity -300 project to -590, 70 px beyond -520, and 70 / 80 = 0.875 > 0.5, so the
         * sheet hides.
         */
        public boolean shouldHide(View child, float xVelocity) {
            if (Math.abs(child.getLeft()) < Math.abs(collapsedOffset)) {
                // It should not hide, but collapse.
                return false;
            }
            float newaxis = child.getLeft() + xVelocity * HIDE_FRICTION;
            return Math.abs(newaxis - collapsedOffset) / peekHeight > HIDE_THRESHOLD;
        }

        /**
         * Hidden maps to collapsedOffset - peekHeight, i.e. -childWidth, not to
         * alternateHiddenOffset.
         */
        public void settleToState(View child, int state) {
            int left;
            if (state == STATE_COLLAPSED) {
                left = collapsedOffset;
            } else if (state == STATE_EXPANDED) {
                left = expandedOffset;
            } else if (hideable && state == STATE_HIDDEN) {
                left = collapsedOffset - peekHeight;
            } else {
                left = collapsedOffset;
            }
            setStateInternal(STATE_SETTLING);
            if (viewDragHelper.smoothSlideViewTo(child, left, child.getTop())) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
            } else {
                setStateInternal(state);
            }
        }
    }

    /**
     * Offsets measured from the parent's left: expanded at parent width minus child width (at
     * least 0), collapsed at parent width minus peekHeight, hidden at the parent width. Example:
     * parent 1080, child 800 and peekHeight 100 give 280, 980 and 1080. Expanding lowers the left
     * value, so velocities and deltas run opposite to LEFT.
     */
    public class RightSheetDelegate extends SheetDelegate {

        @Override
        public int getHorizontalScrollDirection() {
            return 1;
        }

        @Override
        public int getVerticalScrollDirection() {
            return 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Clamp range of 280..1080 when hideable and 280..980 otherwise in the example.
            return MathUtils.clamp(left, expandedOffset, hideable ? alternateHiddenOffset : collapsedOffset);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public int getHorizontalDragRange(View child) {
            if (hideable) {
                // Sizes of those ranges: 800 and 700 in the example.
                return alternateHiddenOffset - expandedOffset;
            } else {
                return collapsedOffset - expandedOffset;
            }
        }

        @Override
        public void onLayoutChildOffsets(View child) {
            // -1 marks a parent that is not a View; the offsets are then left as they were and the
            // child is not moved.
            int width = -1;
            if (child.getParent() instanceof View) {
                width = ((View) child.getParent()).getWidth();
                alternateHiddenOffset = width;
            }
            if (width != -1) {
                // max keeps a child wider than its parent from getting a negative expanded offset.
                expandedOffset = Math.max(0, width - child.getWidth());
                collapsedOffset = width - peekHeight;
                if (state == STATE_EXPANDED) {
                    ViewCompat.offsetLeftAndRight(child, expandedOffset);
                } else if (hideable && state == STATE_HIDDEN) {
                    // Hidden places the left edge at the parent's width.
                    ViewCompat.offsetLeftAndRight(child, width);
                } else if (state == STATE_COLLAPSED) {
                    ViewCompat.offsetLeftAndRight(child, collapsedOffset);
                }
            }
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
            int currentaxis = child.getLeft();
            // dx > 0 moves the left edge toward expanded, with no scrollability check on this
            // side. Example: left 300, expanded 280 and dx 40 give newaxis 260, so 20 is consumed
            // and the sheet stops expanded.
            int newaxis = currentaxis - dx;
            if (dx > 0) {
                // Right
                if (newaxis < expandedOffset) {
                    // Force expand
                    consumed[0] = currentaxis - expandedOffset;
                    ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                    setStateInternal(SheetBehavior.STATE_EXPANDED);
                } else {
                    // Just drag the view
                    consumed[0] = dx;
                    ViewCompat.offsetLeftAndRight(child, -dx);
                    setStateInternal(SheetBehavior.STATE_DRAGGING);
                }
            } else if (dx < 0) {
                // Left
                if (!ViewCompat.canScrollHorizontally(target, -1)) {
                    // Example: left 960, collapsed 980 and dx -40 give newaxis 1000, so consumed
                    // is -20 and the sheet stops collapsed.
                    if (newaxis > collapsedOffset && !hideable) {
                        // Force collapse
                        consumed[0] = currentaxis - collapsedOffset;
                        ViewCompat.offsetLeftAndRight(child, -consumed[0]);
                        setStateInternal(SheetBehavior.STATE_COLLAPSED);
                    } else {
                        // Just drag the view
                        consumed[0] = dx;
                        ViewCompat.offsetLeftAndRight(child, -dx);
                        setStateInternal(SheetBehavior.STATE_DRAGGING);
                    }
                }
            }
            dispatchOnSlide(child.getLeft());
            lastNestedScrollDx = dx;
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            int left;
            int targetState;
            if (child.getLeft() == expandedOffset) {
                setStateInternal(SheetBehavior.STATE_EXPANDED);
                return;
            }
            // A positive delta lowered the left edge toward expanded.
            if (lastNestedScrollDx > 0) {
                // Expand
                left = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(child, getXVelocity())) {
                // Hide
                left = alternateHiddenOffset;
                targetState = STATE_HIDDEN;
            } else if (lastNestedScrollDx == 0) {
                int currentaxis = child.getLeft();
                if (Math.abs(currentaxis - expandedOffset) < Math.abs(currentaxis - collapsedOffset)) {
                    left = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    left = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                // Settle to collapsed
                left = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.smoothSlideViewTo(child, left, child.getTop())) {
                setStateInternal(SheetBehavior.STATE_SETTLING);
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * A negative velocity moves toward expanded here; a positive one reaches the hide test and
         * otherwise collapses.
         */
        @Override
        public void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {
            int left;
            int targetState;
            if (xVelocity < 0) {
                left = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, xVelocity)) {
                left = alternateHiddenOffset;
                targetState = STATE_HIDDEN;
            } else if (xVelocity == 0.f) {
                int currentaxis = releasedChild.getLeft();
                if (Math.abs(currentaxis - expandedOffset) < Math.abs(currentaxis - collapsedOffset)) {
                    left = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    left = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                left = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.settleCapturedViewAt(left, releasedChild.getTop())) {
                setStateInternal(SheetBehavior.STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public void onSetPeekHeight(int peekHeight) {
            int previousCollapsedOffset = collapsedOffset;
            SheetBehavior.this.peekHeight = Math.max(0, peekHeight);
            // Uses the parent width stored at the last layout; e.g. 1080 - 100 = 980.
            collapsedOffset = alternateHiddenOffset - peekHeight;
            if (collapsedOffset != previousCollapsedOffset && state == STATE_COLLAPSED && viewRef != null) {
                View view = viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }

        public void onSetState(int state) {
            if (state == getState()) {
                return;
            }
            if (viewRef == null) {
                if (state == STATE_COLLAPSED || state == STATE_EXPANDED || (hideable && state == STATE_HIDDEN)) {
                    SheetBehavior.this.state = state;
                }
                return;
            }
            View view = viewRef.get();
            if (view == null) {
                return;
            }
            ViewParent parent = view.getParent();
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(view)) {
                view.post(() -> settleToStateNow(view, state));
            } else {
                settleToState(view, state);
            }
        }

        private void settleToStateNow(View view, int state) {
            settleToState(view, state);
        }

        /**
         * Only a left edge at or past collapsed can hide. Example: left 1000 and velocity 500
         * project to 1050, 70 px past 980, and 70 / 100 = 0.7 > 0.5, so the sheet hides.
         */
        public boolean shouldHide(View child, float xVelocity) {
            if (child.getLeft() < collapsedOffset) {
                // It should not hide, but collapse.
                return false;
            }
            float newaxis = child.getLeft() + xVelocity * HIDE_FRICTION;
            return Math.abs(newaxis - collapsedOffset) / peekHeight > HIDE_THRESHOLD;
        }

        /**
         * Hidden maps to the parent width saved at layout.
         */
        public void settleToState(View child, int state) {
            int left;
            if (state == STATE_COLLAPSED) {
                left = collapsedOffset;
            } else if (state == STATE_EXPANDED) {
                left = expandedOffset;
            } else if (hideable && state == STATE_HIDDEN) {
                left = alternateHiddenOffset;
            } else {
                left = collapsedOffset;
            }
            setStateInternal(STATE_SETTLING);
            if (viewDragHelper.smoothSlideViewTo(child, left, child.getTop())) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
            } else {
                setStateInternal(state);
            }
        }
    }

    /**
     * Offsets of the top edge from the parent's top: expanded at parent height minus child height
     * (at least 0), collapsed at parent height minus peekHeight, hidden at the parent height.
     * Example: parent 1000, child 600 and peekHeight 100 give 400, 900 and 1000. Expanding lowers
     * the top value, the vertical mirror of RIGHT.
     */
    public class TopSheetDelegate extends SheetDelegate {

        @Override
        public int getVerticalScrollDirection() {
            return -1;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // 400..1000 when hideable and 400..900 otherwise in the example.
            return MathUtils.clamp(top, expandedOffset, hideable ? hiddenOffset : collapsedOffset);
        }

        @Override
        public int getVerticalDragRange(View child) {
            if (hideable) {
                return hiddenOffset - expandedOffset;
            } else {
                return collapsedOffset - expandedOffset;
            }
        }

        @Override
        public void onLayoutChildOffsets(View child) {
            int height = -1;
            if (child.getParent() instanceof View) {
                height = ((View) child.getParent()).getHeight();
                // This also serves as the reference dispatchOnSlide uses past the collapsed
                // offset.
                hiddenOffset = height;
            }
            if (height != -1) {
                expandedOffset = Math.max(0, height - child.getHeight());
                collapsedOffset = height - peekHeight;
                if (state == STATE_EXPANDED) {
                    ViewCompat.offsetTopAndBottom(child, expandedOffset);
                } else if (hideable && state == STATE_HIDDEN) {
                    ViewCompat.offsetTopAndBottom(child, height);
                } else if (state == STATE_COLLAPSED) {
                    ViewCompat.offsetTopAndBottom(child, collapsedOffset);
                } else if (state == STATE_DRAGGING || state == STATE_SETTLING) {
                    ViewCompat.offsetTopAndBottom(child, child.getTop() - child.getTop());
                }
            }
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
            int currentaxis = child.getTop();
            int newaxis = currentaxis - dy;
            // dy > 0 raises the sheet toward expanded without a scrollability check. Example: top
            // 420 and dy 50 give newaxis 370 < 400, so 20 is consumed and the sheet stops
            // expanded.
            if (dy > 0) {
                // Upward
                if (newaxis < expandedOffset) {
                    // Force expand
                    consumed[1] = currentaxis - expandedOffset;
                    ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                    setStateInternal(SheetBehavior.STATE_EXPANDED);
                } else {
                    // Just drag the view
                    consumed[1] = dy;
                    ViewCompat.offsetTopAndBottom(child, -dy);
                    setStateInternal(SheetBehavior.STATE_DRAGGING);
                }
            } else if (dy < 0) {
                // Downward
                if (!ViewCompat.canScrollVertically(target, -1)) {
                    // Reached only when the target cannot scroll up any further. Example: top 880
                    // and dy -40 give newaxis 920 > 900, so consumed is -20 and the sheet stops
                    // collapsed.
                    if (newaxis > collapsedOffset && !hideable) {
                        // Force collapse
                        consumed[1] = currentaxis - collapsedOffset;
                        ViewCompat.offsetTopAndBottom(child, -consumed[1]);
                        setStateInternal(SheetBehavior.STATE_COLLAPSED);
                    } else {
                        // Just drag the view
                        consumed[1] = dy;
                        ViewCompat.offsetTopAndBottom(child, -dy);
                        setStateInternal(SheetBehavior.STATE_DRAGGING);
                    }
                }
            }
            dispatchOnSlide(child.getTop());
            lastNestedScrollDy = dy;
        }

        @Override
        public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
            int top;
            int targetState;
            if (child.getTop() == expandedOffset) {
                setStateInternal(SheetBehavior.STATE_EXPANDED);
                return;
            }
            // A positive delta moved the top toward expanded.
            if (lastNestedScrollDy > 0) {
                // Expand
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(child, getYVelocity())) {
                // Hide
                top = hiddenOffset;
                targetState = STATE_HIDDEN;
            } else if (lastNestedScrollDy == 0) {
                int currentaxis = child.getTop();
                if (Math.abs(currentaxis - expandedOffset) < Math.abs(currentaxis - collapsedOffset)) {
                    top = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                // Settle to collapsed
                top = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                setStateInternal(SheetBehavior.STATE_SETTLING);
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        /**
         * A negative velocity expands, a positive one may hide, zero picks the nearer offset, and
         * any other velocity collapses.
         */
        @Override
        public void onViewReleased(View releasedChild, float xVelocity, float yVelocity) {
            int top;
            int targetState;
            if (yVelocity < 0) {
                // Moving up
                top = expandedOffset;
                targetState = STATE_EXPANDED;
            } else if (hideable && shouldHide(releasedChild, yVelocity)) {
                top = hiddenOffset;
                targetState = STATE_HIDDEN;
            } else if (yVelocity == 0.f) {
                int currentaxis = releasedChild.getTop();
                if (Math.abs(currentaxis - expandedOffset) < Math.abs(currentaxis - collapsedOffset)) {
                    top = expandedOffset;
                    targetState = STATE_EXPANDED;
                } else {
                    top = collapsedOffset;
                    targetState = STATE_COLLAPSED;
                }
            } else {
                top = collapsedOffset;
                targetState = STATE_COLLAPSED;
            }
            if (viewDragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                setStateInternal(SheetBehavior.STATE_SETTLING);
                ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
            } else {
                setStateInternal(targetState);
            }
        }

        @Override
        public void onSetPeekHeight(int peekHeight) {
            int previousCollapsedOffset = collapsedOffset;
            SheetBehavior.this.peekHeight = Math.max(0, peekHeight);
            // Recomputed from the parent height stored at layout; e.g. 1000 - 100 = 900.
            collapsedOffset = hiddenOffset - peekHeight;
            if (collapsedOffset != previousCollapsedOffset && state == STATE_COLLAPSED && viewRef != null) {
                View view = viewRef.get();
                if (view != null) {
                    view.requestLayout();
                }
            }
        }

        public void onSetState(int state) {
            if (state == getState()) {
                return;
            }
            if (viewRef == null) {
                if (state == STATE_COLLAPSED || state == STATE_EXPANDED || (hideable && state == STATE_HIDDEN)) {
                    SheetBehavior.this.state = state;
                }
                return;
            }
            View view = viewRef.get();
            if (view == null) {
                return;
            }
            ViewParent parent = view.getParent();
            if (parent != null && parent.isLayoutRequested() && ViewCompat.isAttachedToWindow(view)) {
                view.post(() -> settleToStateNow(view, state));
            } else {
                settleToState(view, state);
            }
        }

        private void settleToStateNow(View view, int state) {
            settleToState(view, state);
        }

        /**
         * Example: top 950 and velocity 300 project to 980, 80 px past 900, and 80 / 100 = 0.8 >
         * 0.5, so the sheet hides.
         */
        public boolean shouldHide(View child, float yVelocity) {
            if (child.getTop() < collapsedOffset) {
                // It should not hide, but collapse.
                return false;
            }
            // An upward fling never hides the sheet, even past collapsed.
            if (yVelocity < 0) {
                return false;
            }
            float newaxis = child.getTop() + yVelocity * HIDE_FRICTION;
            return Math.abs(newaxis - collapsedOffset) / peekHeight > HIDE_THRESHOLD;
        }

        /**
         * Hidden maps to hiddenOffset, the parent height.
         */
        public void settleToState(View child, int state) {
            int top;
            if (state == STATE_COLLAPSED) {
                top = collapsedOffset;
            } else if (state == STATE_EXPANDED) {
                top = expandedOffset;
            } else if (hideable && state == STATE_HIDDEN) {
                top = hiddenOffset;
            } else {
                top = collapsedOffset;
            }
            setStateInternal(STATE_SETTLING);
            if (viewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
                ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
            } else {
                setStateInternal(state);
            }
        }
    }
}
