package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import account.CloudSession;
import app.doodle.DoodleSupportFragment;
import app.friends.ContactsTest;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.view.doodle.EraserWidthLayout;
import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import start.AppDriver;
import start.AppTestRunner;

/** Doodles: the chat's doodle action opens the doodle screen; strokes, an undo and Done send a Doodle that reaches the friend. */
@RunWith(AppTestRunner.class)
public class DoodleMessageTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void strokesAndDoneSendADoodleToTheFriend() throws Exception {
        AppDriver driver = new AppDriver();
        List<String> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(bobGot);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        String alice = MtcCloud.get().uidOf("username", "alice");

        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "draw me something", "{}"));
        RecyclerView chats = ContactsTest.find(home.getSupportFragmentManager(), TabChatsSupportFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue("the chats tab lists bob's chat", AppDriver.idleUntil(() -> ContactsTest.layOut(chats).getChildCount() > 0));
        chats.getChildAt(0).performClick();
        AppDriver.idle();
        Intent open = driver.nextStarted(home);
        ((MainSupportActivity) home).onNewIntent(open);
        AppDriver.idle();
        ChatSupportFragment chat = ContactsTest.find(home.getSupportFragmentManager(), ChatSupportFragment.class);

        chat.getBinding12().bottomActionPanel.findViewById(R.id.action_doodle).performClick();
        AppDriver.idle();
        DoodleSupportFragment doodle = ContactsTest.find(home.getSupportFragmentManager(), DoodleSupportFragment.class);
        DoodleLayout layout = doodle.requireView().findViewById(R.id.doodleLayout);
        Toolbar toolbar = doodle.requireView().findViewById(R.id.toolbar);
        assertTrue("the tool bar shows on the window", AppDriver.hasRoom(layout.brushButton));
        assertFalse("Done waits for a stroke", toolbar.getMenu().findItem(1).isEnabled());

        stroke(layout.doodleView, 40, 40, 200, 160);
        stroke(layout.doodleView, 60, 200, 220, 80);
        layout.undoButton.performClick();
        AppDriver.idle();
        assertTrue("the undone stroke can be redone", layout.redoButton.isEnabled());
        toolbar.getMenu().performIdentifierAction(1, 0);
        assertTrue("bob receives a Doodle", AppDriver.idleUntil(() -> bobGot.stream().anyMatch(info -> info.contains("Doodle"))));
    }

    /** The eraser's sizes: a person picks another size, opens the sizes again, and sees the ring on that size alone. */
    @Test
    public void theEraserSizesRingOnlyThePickedSize() throws Exception {
        AppDriver driver = new AppDriver();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(new CopyOnWriteArrayList<>());
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, MtcCloud.get().uidOf("username", "alice"), "draw me something", "{}"));
        RecyclerView chats = ContactsTest.find(home.getSupportFragmentManager(), TabChatsSupportFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue(AppDriver.idleUntil(() -> ContactsTest.layOut(chats).getChildCount() > 0));
        chats.getChildAt(0).performClick();
        AppDriver.idle();
        ((MainSupportActivity) home).onNewIntent(driver.nextStarted(home));
        AppDriver.idle();
        ContactsTest.find(home.getSupportFragmentManager(), ChatSupportFragment.class).getBinding12().bottomActionPanel.findViewById(R.id.action_doodle).performClick();
        AppDriver.idle();
        DoodleLayout layout = ContactsTest.find(home.getSupportFragmentManager(), DoodleSupportFragment.class).requireView().findViewById(R.id.doodleLayout);

        EraserWidthLayout sizes = layout.eraserWidthLayout;
        layout.eraseButton.performClick();
        AppDriver.idle();
        ((View) sizes.widthViews.get(sizes.selectedIndex == 0 ? 1 : 0).getParent()).performClick();
        layout.eraseButton.performClick();
        AppDriver.idle();
        assertTrue("the sizes show again", sizes.isShown());
        assertEquals("one size shows the ring", 1, sizes.widthViews.stream()
                .filter(dot -> shadowOf(dot.getDrawable()).getCreatedFromResId() == sizes.selectedRingRes).count());
    }

    /** A finger drawn across the canvas from one point to another. */
    private static void stroke(View canvas, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x2, y2, 0));
        AppDriver.idle();
    }
}
