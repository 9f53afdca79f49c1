package app.chat.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;
import com.google.android.material.navigation.NavigationBarView;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.TabSupportFragment;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.im.ChatSupportFragment;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import account.CloudSession;
import app.calllog2.CallLogHolder;
import app.group.MessageSender;
import io.realm.RealmList;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chat rows: in an open chat, a row of each message type, in and out, made by the factory and bound to a message of its
 * type in the app's formats, lays out at 320 wide with its content (what a tap reaches) given room; a reply shows its quote.
 */
@RunWith(AppTestRunner.class)
public class ChatViewHolderFactoryTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @Test
    public void everyRowTypeBindsAndGivesItsContentRoom() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        AppDriver.signedUpElsewhere("bob", "secret2");
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> { });
        bob.login("username", "bob", "secret2");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        String alice = MtcCloud.get().uidOf("username", "alice");
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, alice, "hi alice", "{}"));
        ChatSupportFragment chat = openChat(driver, home);
        RecyclerView list = chat.getBinding12().messageList;
        Person peer = Person.create(null, bob.uid(), "bob");

        String file = "{\"encryptedUrl\":\"files/a.jpg\",\"width\":40,\"height\":30,\"thumbnailWidth\":40,\"thumbnailHeight\":30,"
                + "\"size\":240,\"duration\":3}";
        String group = "{\"groupId\":\"9999~g1\",\"groupName\":\"Hikers\",\"count\":3,\"expiredDate\":0,\"memberList\":[]}";
        String link = "{\"title\":\"News\",\"summary\":\"Today\",\"button\":\"Open\",\"link\":\"https://vendor.example/n\"}";
        String history = new JSONObject().put("chatList", new JSONArray().put(new JSONObject().put("MtcImSenderUidKey", "bob")
                .put("MtcImDisplayNameKey", "bob").put("MtcImTimeKey", 1L).put("MtcImMsgTypeKey", "IM_MSG_TEXT")
                .put("MtcImTextKey", "old news"))).toString();
        // type, content, userData; each is sent and received
        String[][] messages = {
                {"AudioCall", "", ""}, {"Text", "hello", ""}, {"NameCard", MessageSender.personToJson(peer), ""},
                {"Photo", file, ""}, {"Movie", file, ""}, {"Link", link, ""}, {"Voice", file, ""},
                {"Location", MessageSender.locationToJson(1.5, 2.5, "Harbour", "Quay 1"), ""},
                {"Sticker", "[cry]", "{\"infoType\":\"Sticker\",\"fileName\":\"sticker_cry.png\"}"},
                {"Gif", "", "{\"infoType\":\"Gif\",\"url\":\"https://vendor.example/a.gif\",\"width\":80,\"height\":60,\"from\":\"GIPHY\"}"},
                {"GroupShare", "", group}, {"OrgInvite", group, ""},
                {"ConfSchedule", "", "{\"title\":\"Plan\",\"chairmanName\":\"bob\",\"startTime\":1,\"duration\":30}"},
                {"Doodle", "", file}, {"ChatHistory", history, ""}, {"LiveLocation", "", ""}, {"FamilyApply", "", ""},
                {"GuideFixed", "", ""}, {"FriendRequest", "", ""}, {"Stranger", "who is this", ""}, {"Discount", "10%", ""},
                {"Link.Photo", link, ""}, {"File", "a.pdf", ""},
        };
        List<String> failures = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (String[] message : messages) {
            for (boolean incoming : new boolean[]{true, false}) {
                CallLog log = message(peer, message[0], message[1], message[2], incoming);
                if (types.contains(log.getItemType())) {
                    continue;
                }
                types.add(log.getItemType());
                try {
                    ChatMessageViewHolder holder = ChatViewHolderFactory.create(list.getContext(), list, log.getItemType(), chat, list);
                    holder.bindTime(log, true);
                    holder.setAvatarVisible(incoming);
                    holder.setPerson(peer);
                    holder.bind(log, false);
                    layOut(holder.itemView);
                    // A system notice (2) takes no taps: it has no content.
                    if (log.getItemType() != 2 && !hasRoom(holder.contentView, holder.itemView)) {
                        View c = holder.contentView;
                        failures.add(log.getItemType() + " " + message[0] + ": content has no room ("
                                + (c == null ? "none" : c.getWidth() + "x" + c.getHeight() + " at " + c.getLeft() + "," + c.getTop()) + ")");
                    }
                } catch (Throwable t) {
                    failures.add(log.getItemType() + " " + message[0] + ": " + t);
                }
            }
        }
        assertEquals(String.join("\n", failures), 0, failures.size());

        for (boolean incoming : new boolean[]{true, false}) {
            CallLog reply = message(peer, "Text", "me too", "", incoming);
            CallLogHolder quote = new CallLogHolder();
            quote.realmSet$callLog(message(peer, "Text", "I like tea", "", !incoming));
            reply.realmSet$sessionInfo(quote);
            ChatMessageViewHolder holder = ChatViewHolderFactory.create(list.getContext(), list, reply.getItemType(), chat, list);
            holder.bind(reply, false);
            layOut(holder.itemView);
            TextView quoted = holder.itemView.findViewById(R.id.quoteText);
            assertTrue("a reply shows its quote", quoted != null && quoted.getText().toString().contains("I like tea")
                    && hasRoom(quoted, holder.itemView));
        }

        // A sticker whose user data names no sticker shows its text instead.
        for (boolean incoming : new boolean[]{true, false}) {
            CallLog sticker = message(peer, "Sticker", "[cry]", "", incoming);
            ChatMessageViewHolder holder = ChatViewHolderFactory.create(list.getContext(), list, sticker.getItemType(), chat, list);
            holder.bind(sticker, false);
            layOut(holder.itemView);
            TextView text = holder.itemView.findViewById(R.id.messageText);
            assertTrue("a sticker without its info shows its text", "[cry]".contentEquals(text.getText())
                    && hasRoom(text, holder.itemView));
        }
    }

    private static CallLog message(Person peer, String type, String content, String userData, boolean incoming) {
        CallLog log = CallLog.createSend(peer, type, content);
        log.setUserData(userData);
        log.setImdnId(type + incoming);
        log.setIncoming(incoming);
        log.setState(incoming ? 101 : 104);
        if (incoming) {
            log.setSenderUid(peer.getUid());
            log.setSenderName(peer.getDisplayName());
        }
        log.realmSet$detailObject(new RealmList<>());
        return log;
    }

    /** The row at 320 wide, as the list lays it out. */
    private static void layOut(View row) {
        int width = (int) (320 * row.getResources().getDisplayMetrics().density);
        row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
    }

    /** Shown in the row with a size, and inside it. */
    private static boolean hasRoom(View view, View row) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        int left = 0;
        int top = 0;
        for (View v = view; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            left += v.getLeft();
            top += v.getTop();
        }
        return left >= 0 && top >= 0 && left + view.getWidth() <= row.getWidth() && top + view.getHeight() <= row.getHeight();
    }

    private static ChatSupportFragment openChat(AppDriver driver, Activity home) throws Exception {
        NavigationBarView tabs = home.findViewById(R.id.navigationBar);
        for (int i = 0; i < tabs.getMenu().size(); i++) {
            int item = tabs.getMenu().getItem(i).getItemId();
            if (TabSupportFragment.getFragmentClass(home, item) == TabChatsSupportFragment.class) {
                tabs.setSelectedItemId(item);
            }
        }
        AppDriver.idle();
        RecyclerView chats = find(home, TabChatsSupportFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue(AppDriver.idleUntil(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 0
                && chats.findViewHolderForAdapterPosition(0) != null));
        chats.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppDriver.idle();
        ((MainSupportActivity) home).onNewIntent(driver.nextStarted(home));
        AppDriver.idle();
        return find(home, ChatSupportFragment.class);
    }

    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
        T found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        if (found == null) {
            throw new AssertionError(type.getSimpleName() + " is not shown");
        }
        return found;
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
