/*
 * Keeps a floating call window on screen from a started service. The window shows a chronometer
 * and a state icon, and opens OutCallActivity when tapped. Callers use the static show and dismiss
 * helpers, which send ACTION_SHOW or ACTION_DISMISS intents that onStartCommand handles; stop ends
 * the service, and onDestroy then removes the window. The timer base and call state sit in static
 * fields, so values set before the window exists are applied when ACTION_SHOW creates it, and are
 * pushed straight to the window once it exists.
 */
package com.zenrimex.cyvabex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.common.view.JTFloatWindow;
import com.zenrimex.cyvabex.helpers.ProHelper;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import app.res.ViewIds;

import app.system.AppUtils;

import app.util2.IntentUtils;

import com.cyvabex.ui.CallHelper;

public class FloatWindowService extends Service {

    /**
     * Stopping the service runs onDestroy, which dismisses the window and clears the static
     * reference.
     */
    public static void stop(Context context) {
        AppUtils.stopServiceSafely(context, new Intent(context, FloatWindowService.class));
    }

    /**
     * Sent as a start command that onStartCommand handles; unlike stop, it removes the window but
     * leaves the service running.
     */
    public static void dismiss(Context context) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.setAction(FloatWindowService.ACTION_DISMISS);
        AppUtils.startServiceSafely(context, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
            mFloatWindow = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the default Service result unchanged. A null intent, which the platform can pass
        // when it restarts the service, changes nothing.
        int ret = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if (ACTION_SHOW.equals(intent.getAction())) {
                // A second ACTION_SHOW while a window exists is ignored, including its dark flag.
                if (mFloatWindow == null) {
                    mFloatWindow = new CallFloatWindow(FloatWindowService.this);
                    mFloatWindow.show();
                    // Zero means no base time has been set, so the chronometer keeps its default
                    // base.
                    if (mBaseTime != 0) {
                        mFloatWindow.setTimerBase(mBaseTime);
                    }
                    mFloatWindow.setCallState(mCallState);
                    mFloatWindow.setDarkMode(intent.getBooleanExtra(EXTRA_DARK, false));
                }
            } else if (ACTION_DISMISS.equals(intent.getAction())) {
                if (mFloatWindow != null) {
                    mFloatWindow.dismiss();
                    mFloatWindow = null;
                }
            }
        }
        return ret;
    }

    private static final String ACTION_SHOW = "action_show";
    private static final String ACTION_DISMISS = "action_dismiss";

    private static final String EXTRA_DARK = "extra_dark";

    /**
     * Static so setBaseTime and setCallState can record values before the window exists;
     * onStartCommand applies them when it creates the window.
     */
    public static long mBaseTime;
    public static int mCallState;

    /**
     * Shared by the static setters and the service instance; null whenever no window is showing.
     */
    public static CallFloatWindow mFloatWindow;

    /**
     * A base of 0 is stored but never pushed to the window, which matches the zero check in
     * onStartCommand.
     */
    public static void setBaseTime(long baseTime) {
        mBaseTime = baseTime;
        if (mFloatWindow != null && mBaseTime != 0) {
            mFloatWindow.setTimerBase(mBaseTime);
        }
    }

    public static void setCallState(int callState) {
        mCallState = callState;
        if (mFloatWindow != null) {
            mFloatWindow.setCallState(callState);
        }
    }

    /**
     * The dark flag takes effect only if this call creates the window.
     */
    public static void show(Context context, boolean isDark) {
        Intent intent = new Intent(context, FloatWindowService.class);
        intent.setAction(ACTION_SHOW);
        intent.putExtra(EXTRA_DARK, isDark);
        AppUtils.startServiceSafely(context, intent);
    }

    /**
     * Floating view built on JTFloatWindow. onCreateView inflates the layout and looks up its
     * views, and refresh runs both at creation and on each show, so the most recently stored call
     * state is redrawn every time.
     */
    public static class CallFloatWindow extends JTFloatWindow {

        public View floatView;
        public Chronometer timer;
        public ImageView iconView;

        public int callState;

        public CallFloatWindow(Context context) {
            super(context);
        }

        @Override
        public View onCreateView(LayoutInflater inflater) {
            View view = inflater.inflate(LayoutIds.view_float_window, null);
            ProHelper.getInstance().setSmallVideoStroke(getContext(), view.findViewById(ViewIds.root));
            floatView = view.findViewById(ViewIds.float_view);
            timer = floatView.findViewById(ViewIds.timer);
            iconView = floatView.findViewById(ViewIds.icon_view);
            // Tints the state icon with the primary colour, drawn over the icon's pixels with
            // SRC_ATOP.
            iconView.setColorFilter(ContextCompat.getColor(getContext(), ColorIds.colorPrimary), PorterDuff.Mode.SRC_ATOP);
            refresh();
            return view;
        }

        @Override
        public void onShow() {
            refresh();
        }

        @Override
        public void onClick() {
            // NEW_TASK is needed because the context may be the service rather than an activity.
            // The boolean extra marks this launch as coming from the float window.
            Intent intent = new Intent(getContext(), OutCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.zenrimex.cyvabex.CallActivity.float_window_call", true);
            IntentUtils.launchIntent(getContext(), intent);
        }

        public void setTimerBase(long timerBase) {
            timer.setBase(timerBase);
        }

        public void setDarkMode(boolean isDark) {
            // Chooses between two rounded background drawables, one for dark mode and one
            // otherwise.
            floatView.setBackground(ContextCompat.getDrawable(getContext(), isDark ? DrawableIds.shape_rounded_rect_radius_10_solid_7f000000 : DrawableIds.shape_rounded_rect_radius_10_solid_37383a));
        }

        public void setCallState(int callState) {
            this.callState = callState;
            refresh();
        }

        /**
         * Forces the float view visible, then redraws it for the stored callState.
         */
        public final void refresh() {
            floatView.setVisibility(View.VISIBLE);
            updateForState(callState);
        }

        /**
         * States 0, 11 and 12 stop the timer and show the state text with the call-end icon.
         * States 1–6 and 9 stop the timer and show the state text with the accepting icon. States
         * 7 and 8 start the chronometer, so it counts up from the base set through setTimerBase
         * and replaces the text. Any other value, such as 10, leaves the views unchanged. For
         * example, setBaseTime(b) followed by setCallState(7) shows a running count from b.
         */
        public void updateForState(int state) {
            switch (state) {
                case 0:
                case 11:
                case 12:
                    timer.stop();
                    timer.setText(CallHelper.Companion.getStateText(getContext(), state, false, true));
                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.sel_call_end));
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                    timer.stop();
                    timer.setText(CallHelper.Companion.getStateText(getContext(), state, false, true));
                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.ic_call_accepting));
                    break;
                case 7:
                case 8:
                    timer.start();
                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), DrawableIds.ic_call_accepting));
                    break;
                default:
                    break;
            }
        }
    }
}
