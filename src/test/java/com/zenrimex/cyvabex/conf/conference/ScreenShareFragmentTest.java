package com.zenrimex.cyvabex.conf.conference;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.AppTestRunner;

/** The screen-share pane of a meeting: another member's shared screen is what it renders. */
@RunWith(AppTestRunner.class)
public class ScreenShareFragmentTest {

    @Test
    public void aScreenSharedByAnotherMemberIsRenderedFromTheSharersId() {
        Context context = RuntimeEnvironment.getApplication();
        ScreenShareFragment pane = new ScreenShareFragment();
        pane.confInfo = new ConfInfo("bob", "bob");
        pane.confInfo.setScreenShareUid("bob");
        pane.mRenderView = new MtcZmfVideoView(context);
        pane.mRenderContainer = new FrameLayout(context);
        pane.mNameView = new TextView(context);
        pane.mHintView = new TextView(context);

        pane.mStateListener.onSelfJoinedChanged(true);

        assertEquals("bob", pane.mRenderView.getRenderId());
    }
}
