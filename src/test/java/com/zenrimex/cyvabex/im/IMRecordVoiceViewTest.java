package com.zenrimex.cyvabex.im;

import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrimex.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.calllog.playback.ActionListener;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;

/** The hold-to-record overlay is shown from start() until the finger is lifted. */
@RunWith(AppTestRunner.class)
public class IMRecordVoiceViewTest {

    @Test
    public void liftingTheFingerHidesTheOverlay() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FrameLayout parent = new FrameLayout(context);
        View button = new View(context);
        IMRecordVoiceView overlay = new IMRecordVoiceView(context);
        parent.addView(button);
        parent.addView(overlay);
        overlay.attachListener(new ActionListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError() {
            }
        });

        overlay.start(button, 10f, 96);
        long now = SystemClock.uptimeMillis();
        overlay.handleTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 10f, 0));

        assertEquals(View.GONE, overlay.getVisibility());
    }
}
