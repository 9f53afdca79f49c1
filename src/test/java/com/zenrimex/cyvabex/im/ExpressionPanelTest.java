package com.zenrimex.cyvabex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import account.CloudSession;
import app.dialog.ConfirmDialogFragment;
import app.friends.ContactsTest;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.emoji.EmojiRecyclerAdapter;
import com.zenrimex.cyvabex.im.gif.ImGifAdapter;
import com.zenrimex.cyvabex.im.sticker.StickerRecyclerAdapter;
import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import emoji.EmojiPanel;
import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;
import tc.ServerConfig;

/** The chat's expression panel: an emoji goes into the field; a sticker and a searched GIF reach the friend. */
@RunWith(AppTestRunner.class)
public class ExpressionPanelTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
        System.setProperty(ServerConfig.GIF_SETTING, BackendServer.start().url());
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void anEmojiGoesIntoTheFieldAndAStickerAndAGifReachTheFriend() throws Exception {
        AppDriver driver = new AppDriver();
        List<String> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(bobGot);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        String alice = MtcCloud.get().uidOf("username", "alice");
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "hi alice", "{}"));
        ChatSupportFragment chat = openChatFromChatsTab(driver, home);
        BottomActionPanel panel = chat.getBinding12().bottomActionPanel;

        // The expression button opens the panel on its emoji page: a tapped emoji goes into the field.
        panel.findViewById(R.id.action_expression).performClick();
        AppDriver.idle();
        EmojiPanel expressions = chat.getEmojiPanel();
        assertTrue("the expression panel shows", expressions.isShown());
        ViewPager pages = expressions.findViewById(R.id.emojiViewPager);
        RecyclerView emoji = page(pages, EmojiRecyclerAdapter.class);
        emoji.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("the emoji is in the field", "\uD83D\uDE00", panel.getInputText());

        // A sticker on the next page is sent to bob.
        pages.setCurrentItem(2, false);
        page(pages, StickerRecyclerAdapter.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("bob receives the sticker", AppDriver.idleUntil(() -> bobGot.stream().anyMatch(info -> info.contains("sticker_cry.png") && info.contains("Crying"))));

        // The GIF tab searches the GIFs; the one found is sent to bob.
        RecyclerView tabs = ContactsTest.layOut(expressions.findViewById(R.id.emojiTabList));
        tabs.findViewHolderForAdapterPosition(0).itemView.performClick();
        EditText search = expressions.findViewById(R.id.gifSearch);
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView gifs = expressions.findViewById(R.id.gifList);
        assertTrue("the search finds the cat GIF", AppDriver.idleUntil(() -> gifs.getAdapter().getItemCount() == 1
                && "happy cat".equals(((ImGifAdapter) gifs.getAdapter()).getItem(0).title)));
        ContactsTest.layOut(gifs).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("bob receives the GIF", AppDriver.idleUntil(() -> bobGot.stream().anyMatch(info -> info.contains("0-large.gif"))));
    }

    @Test
    public void anUnpaidTapOnAPremiumStickerAsksToUnlockAndSendsNothing() throws Exception {
        AppDriver driver = new AppDriver();
        List<String> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(bobGot);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, MtcCloud.get().uidOf("username", "alice"), "hi alice", "{}"));
        ChatSupportFragment chat = openChatFromChatsTab(driver, home);
        chat.getBinding12().bottomActionPanel.findViewById(R.id.action_expression).performClick();
        AppDriver.idle();
        ViewPager pages = chat.getEmojiPanel().findViewById(R.id.emojiViewPager);
        pages.setCurrentItem(2, false);

        // The last sticker needs premium: alice has none, so the unlock dialog asks, and nothing goes out; after Cancel the first one does.
        RecyclerView stickers = page(pages, StickerRecyclerAdapter.class);
        stickers.findViewHolderForAdapterPosition(stickers.getAdapter().getItemCount() - 1).itemView.performClick();
        assertTrue("the unlock dialog shows", AppDriver.idleUntil(() -> ContactsTest.shows(
                ContactsTest.find(home.getSupportFragmentManager(), ConfirmDialogFragment.class).requireView(), "Premium sticker")));
        ContactsTest.find(home.getSupportFragmentManager(), ConfirmDialogFragment.class).requireView().findViewById(R.id.dialogCancel).performClick();
        AppDriver.idle();
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("bob receives the free sticker", AppDriver.idleUntil(() -> bobGot.stream().anyMatch(info -> info.contains("sticker_cry.png"))));
        assertEquals("and only that one", 1, bobGot.size());
    }

    /** The chats tab's first row, tapped, opens its chat, as the home screen hands the chat's intent on. */
    public static ChatSupportFragment openChatFromChatsTab(AppDriver driver, FragmentActivity home) throws InterruptedException {
        RecyclerView chats = ContactsTest.find(home.getSupportFragmentManager(), TabChatsSupportFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue("the chats tab lists bob's chat", AppDriver.idleUntil(() -> ContactsTest.layOut(chats).getChildCount() > 0));
        chats.getChildAt(0).performClick();
        AppDriver.idle();
        ((MainSupportActivity) home).onNewIntent(driver.nextStarted(home));
        AppDriver.idle();
        return ContactsTest.find(home.getSupportFragmentManager(), ChatSupportFragment.class);
    }

    /** The pager's page whose list has that adapter, laid out as the screen would. */
    private static RecyclerView page(ViewPager pages, Class<?> adapter) {
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 600);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            if (page instanceof RecyclerView list && adapter.isInstance(list.getAdapter())) {
                return ContactsTest.layOut(list);
            }
        }
        throw new AssertionError("no page lists " + adapter.getSimpleName());
    }
}
