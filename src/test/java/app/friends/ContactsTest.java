package app.friends;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.cloud.lemon.MtcBuddy;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUe;
import com.google.android.material.navigation.NavigationBarView;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.ui.addfriend.FindContactsSupportFragment;
import com.zenrimex.cyvabex.db.ROFriendRequest;
import com.zenrimex.cyvabex.ui.group.GroupListSupportFragment;
import com.zenrimex.cyvabex.ui.friends.NewFriendsSupportFragment;
import com.zenrimex.cyvabex.ui.group.JTGroupMemberListSupportFragment;
import com.zenrimex.cyvabex.ui.group.GroupNewSupportFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationFriendDetailsFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationGroupDetailsFragment;
import com.zenrimex.cyvabex.ui.search.SearchFriendsSupportFragment;
import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import account.BuddyRelationRx;
import account.CloudSession;
import app.contact2.TabSearchFragment;
import app.ui.wallpaper.ChooseWallpaperSupportFragment;
import app.databinding.SearchBinding;
import app.group3.PickUserFragment;
import app.friend2.FriendOps;
import app.friends2.AddFriendsSupportFragment;
import app.message.MainRealmHolder;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The contacts tab: finding another account, asking it to be a friend and, once it accepts, listing it; making a group with a friend; the Find contacts page; the tabs' search of contacts; a relation kept on the device reaching the server at the next friends sync. */
@RunWith(AppTestRunner.class)
public class ContactsTest {

    @BeforeClass
    public static void backEnd() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aFoundAccountThatAcceptsTheRequestShowsInTheContacts() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        signUpBob();
        List<String> applies = new ArrayList<>();
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> {
            if ("MtcBuddyApplyReceivedNotification".equals(name)) {
                applies.add(info);
            }
        });
        assertTrue(bob.login("username", "bob", "secret2"));

        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        TabFriendsSupportFragment contacts = find(home.getSupportFragmentManager(), TabFriendsSupportFragment.class);

        SearchBinding binding = openSearch(home, contacts);
        binding.editText.setText("bob");
        binding.llSearchAction.performClick();
        RecyclerView results = binding.recyclerView;
        assertTrue("bob is found", AppDriver.idleUntil(() -> layOut(results).findViewHolderForAdapterPosition(0) != null));

        // The request goes to bob, who accepts it on his device.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.actionButton).performClick();
        AppDriver.idle();
        Activity request = driver.start(driver.nextStarted(home));
        request.findViewById(R.id.submitButton).performClick();
        assertTrue("the request is sent", AppDriver.idleUntil(request::isFinishing));
        assertEquals(1, applies.size());
        String alice = MtcCloud.get().uidOf("username", "alice");
        long applyId = new JSONObject(applies.get(0)).getLong("ApplyId");
        MtcCloud.actAs(bob, () -> MtcBuddy.Mtc_BuddyAcceptRelation(0, applyId, alice, "{}"));

        String bobUid = MtcCloud.get().uidOf("username", "bob");
        assertTrue("bob is listed", AppDriver.idleUntil(() -> contacts.friends.size() == 1));
        assertEquals(bobUid, ((ServerFriend) contacts.friends.get(0)).getUid());
        assertTrue("the list shows Bob", shows(layOut(contacts.recyclerView), "Bob"));

        // Bob's card: its call, video and chat entries lie apart on the window.
        clickRow(layOut(contacts.recyclerView), "Bob");
        View card = find(home.getSupportFragmentManager(), JTRelationFriendDetailsFragment.class).requireView();
        Rect call = windowRect(card, R.id.tvVoiceCall), video = windowRect(card, R.id.tvVideoCall), chat = windowRect(card, R.id.tvChat);
        assertTrue("call, video and chat lie apart: " + call + video + chat, !call.isEmpty() && !video.isEmpty() && !chat.isEmpty()
                && !Rect.intersects(call, video) && !Rect.intersects(call, chat) && !Rect.intersects(video, chat));
    }

    @Test
    public void aFriendsWallpaperPickerOffersDoneOnlyAfterAChange() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        signUpBob();
        befriend("alice", "secret1", "bob", "secret2");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        TabFriendsSupportFragment contacts = find(home.getSupportFragmentManager(), TabFriendsSupportFragment.class);
        assertTrue("bob is listed", AppDriver.idleUntil(() -> contacts.friends.size() == 1));
        clickRow(layOut(contacts.recyclerView), "Bob");
        find(home.getSupportFragmentManager(), JTRelationFriendDetailsFragment.class).requireView().findViewById(R.id.tvWallpaper).performClick();
        AppDriver.idle();

        // The chat keeps the default background, which the picker shows selected: nothing to save yet.
        View picker = find(home.getSupportFragmentManager(), ChooseWallpaperSupportFragment.class).requireView();
        MenuItem done = ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done);
        assertFalse(done.isEnabled());
        layOut(picker.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(1).itemView.performClick();
        AppDriver.idle();
        assertTrue(done.isEnabled());
    }

    private static Rect windowRect(View root, int id) {
        View view = root.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void anUnknownIdShowsNotFoundAndALaterSearchStillFindsTheAccount() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        signUpBob();
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        SearchBinding binding = openSearch(home, find(home.getSupportFragmentManager(), TabFriendsSupportFragment.class));

        binding.editText.setText("nobody");
        binding.llSearchAction.performClick();
        assertTrue("the not-found state shows", AppDriver.idleUntil(() -> shows(layOut(binding.recyclerView), "No user has this ID")));
        Thread.sleep(500); // the search button takes one tap in half a second
        binding.editText.setText("bob");
        binding.llSearchAction.performClick();
        assertTrue("bob is found", AppDriver.idleUntil(() -> shows(layOut(binding.recyclerView), "bob")));

        // Bob's card, a stranger's: no call entry, and the Add friend row has room on the window.
        clickRow(binding.recyclerView, "bob");
        View card = find(home.getSupportFragmentManager(), JTRelationFriendDetailsFragment.class).requireView();
        assertTrue("a stranger's card offers Add friend, not a call",
                !card.findViewById(R.id.tvVoiceCall).isShown() && AppDriver.hasRoom(card.findViewById(R.id.tvRelationship)));
    }

    /** The empty contacts list offers to add a friend; the add-friends screen offers the search. */
    private static SearchBinding openSearch(FragmentActivity home, TabFriendsSupportFragment contacts) {
        layOut(contacts.recyclerView);
        contacts.friendAdapter.getEmptyView().findViewById(R.id.empty_action_button).performClick();
        AppDriver.idle();
        AddFriendsSupportFragment addFriends = find(home.getSupportFragmentManager(), AddFriendsSupportFragment.class);
        addFriends.requireView().findViewById(R.id.vtvSearch).performClick();
        AppDriver.idle();
        SearchFriendsSupportFragment search = find(home.getSupportFragmentManager(), SearchFriendsSupportFragment.class);
        return DataBindingUtil.getBinding(search.requireView());
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aGroupMadeWithAFriendShowsInTheGroupList() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        signUpBob();
        befriend("alice", "secret1", "bob", "secret2");

        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        TabFriendsSupportFragment contacts = find(home.getSupportFragmentManager(), TabFriendsSupportFragment.class);
        assertTrue("bob is a friend", AppDriver.idleUntil(() -> contacts.friends.size() == 1));
        layOut(contacts.recyclerView).findViewById(R.id.tab_groups).performClick();
        AppDriver.idle();
        GroupListSupportFragment groups = find(home.getSupportFragmentManager(), GroupListSupportFragment.class);
        Toolbar toolbar = groups.requireView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.create_group, 0);
        AppDriver.idle();

        // The picker lists the friends: bob is picked, the group is named and made.
        PickUserFragment picker = find(home.getSupportFragmentManager(), PickUserFragment.class);
        RecyclerView friends = picker.requireView().findViewById(R.id.contact_list_rv);
        assertTrue("the picker shows Bob", AppDriver.idleUntil(() -> shows(layOut(friends), "Bob")));
        clickRow(friends, "Bob");
        boolean pickerHasRoom = AppDriver.hasRoom(picker.requireView().findViewById(R.id.ok_button));
        picker.requireView().findViewById(R.id.ok_button).performClick();
        AppDriver.idle();
        GroupNewSupportFragment form = find(home.getSupportFragmentManager(), GroupNewSupportFragment.class);
        ((EditText) form.requireView().findViewById(R.id.input)).setText("Hikers");
        form.requireView().findViewById(R.id.btnNext).performClick();

        RecyclerView groupList = groups.requireView().findViewById(R.id.recyclerView);
        assertTrue("the group list shows Hikers", AppDriver.idleUntil(() -> shows(layOut(groupList), "Hikers")));

        // Hikers' card opens its member page: its list, like the picker's OK, has room on the window.
        clickRow(groupList, "Hikers");
        clickRow((ViewGroup) find(home.getSupportFragmentManager(), JTRelationGroupDetailsFragment.class).requireView(), home.getString(R.string.group_members));
        View members = find(home.getSupportFragmentManager(), JTGroupMemberListSupportFragment.class).requireView();
        assertTrue("the picker and the member page have room", pickerHasRoom && AppDriver.hasRoom(members.findViewById(R.id.recyclerView)));
    }

    @Test
    public void theChatsTabSearchFiltersAsOneTypes() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        signUpBob();
        befriend("alice", "secret1", "bob", "secret2");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        TabChatsSupportFragment chats = find(home.getSupportFragmentManager(), TabChatsSupportFragment.class);
        chats.getSupportToolbar().getMenu().performIdentifierAction(R.id.action_search, 0);
        AppDriver.idle();

        View search = find(home.getSupportFragmentManager(), TabSearchFragment.class).requireView();
        EditText field = search.findViewById(R.id.search_src_text);
        RecyclerView results = search.findViewById(R.id.recyclerView);
        field.setText("bo");
        assertTrue("typing bo lists Bob", AppDriver.idleUntil(() -> shows(layOut(results), "Bob")));
        field.setText("bob x");
        assertTrue("typing on leaves Bob out", AppDriver.idleUntil(() -> !shows(layOut(results), "Bob")
                && shows(results, home.getString(R.string.no_search_result))));
    }

    @Test
    public void findContactsShowsItsList() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        TabFriendsSupportFragment contacts = find(home.getSupportFragmentManager(), TabFriendsSupportFragment.class);
        layOut(contacts.recyclerView).findViewById(R.id.tab_find_contacts).performClick();
        AppDriver.idle();

        RecyclerView list = find(home.getSupportFragmentManager(), FindContactsSupportFragment.class).requireView().findViewById(R.id.recyclerView);
        assertTrue("the list has room and offers the contacts", AppDriver.hasRoom(list)
                && shows(list, home.getString(R.string.findContactsFriendTitle)));
    }

    @Test
    public void tappingANewFriendRequestOpensItsCardWithoutAcceptingIt() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        signUpBob();
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> { });
        assertTrue(bob.login("username", "bob", "secret2"));
        MtcCloud.actAs(bob, () -> MtcBuddy.Mtc_BuddyApplyRelation(0, MtcCloud.get().uidOf("username", "alice"), 13, "", "15", "{}"));
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        find(home.getSupportFragmentManager(), TabFriendsSupportFragment.class).openNewFriends();
        AppDriver.idle();
        RecyclerView list = find(home.getSupportFragmentManager(), NewFriendsSupportFragment.class).requireView().findViewById(R.id.list);
        assertTrue("bob's request is listed", AppDriver.idleUntil(() -> layOut(list).findViewHolderForAdapterPosition(0) != null));

        // Alice taps the request's row, not its Accept: bob's card opens and he is not made a friend.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content).performClick();
        AppDriver.idle();
        assertNotNull("bob's card opens", findOrNull(home.getSupportFragmentManager(), JTRelationDetailsSupportFragment.class));
        assertFalse("bob is not a friend", MainRealmHolder.obtainMainRealm().where(ROFriendRequest.class).findFirst().getServerFriend().isFriend());
    }

    @Test
    public void aBlockKeptOnTheDeviceReachesTheServerAtTheNextSync() throws Exception {
        CloudSession.signUp("bob", "secret2");
        CloudSession.signUp("alice", "secret1");
        CloudSession.signIn("alice", "secret1");
        String bob = MtcCloud.get().uidOf("username", "bob");
        // Blocked while the server was out of reach: stored on the device, not yet sent.
        ServerFriend blocked = new ServerFriend().withUid(bob).withName("Bob").withRelationType(16);
        blocked.refreshLastSeen();
        MainRealmHolder.obtainMainRealm().executeTransaction(realm -> realm.copyToRealmOrUpdate(blocked));

        CloudSession.await(FriendOps.syncFriends());
        JSONArray relations = new JSONObject(CloudSession.await(BuddyRelationRx.refreshBuddy(0)).values().get(0))
                .getJSONArray("RelationList");
        assertEquals("the server holds the block", 1, relations.length());
        assertEquals(bob, relations.getJSONObject(0).getString("Rid"));
        assertEquals(16, relations.getJSONObject(0).getInt("RelationType"));
    }

    /** Bob signed up with the app elsewhere, as Bob: it asks strangers to send a request. */
    public static void signUpBob() {
        MtcUe.Mtc_UeCreate2(0, "[{\"MtcUeRelationTypeKey\":\"username\",\"MtcUeRelationIdKey\":\"bob\"}]", "secret2", false,
                "[{\"MtcUeInitialPropertyNameKey\":\"Basic.NickName\",\"MtcUeInitialPropertyValueKey\":\"Bob\"},"
                        + "{\"MtcUeInitialPropertyNameKey\":\"blockStrangers\",\"MtcUeInitialPropertyValueKey\":\"1\"},"
                        + "{\"MtcUeInitialPropertyNameKey\":\"app\",\"MtcUeInitialPropertyValueKey\":\"com.zenrimex.cyvabex\"}]");
        AppDriver.idle();
    }

    /** The two accounts became friends earlier, on other devices. */
    public static void befriend(String name, String password, String otherName, String otherPassword) throws Exception {
        List<String> applies = new ArrayList<>();
        MtcCloud.Client one = MtcCloud.newClient(name + "-old", (n, cookie, info) -> { });
        MtcCloud.Client other = MtcCloud.newClient(otherName + "-old", (n, cookie, info) -> {
            if ("MtcBuddyApplyReceivedNotification".equals(n)) {
                applies.add(info);
            }
        });
        assertTrue(one.login("username", name, password) && other.login("username", otherName, otherPassword));
        MtcCloud.actAs(one, () -> MtcBuddy.Mtc_BuddyApplyRelation(0, other.uid(), 13, "", "15", "{}"));
        AppDriver.idle();
        long applyId = new JSONObject(applies.get(0)).getLong("ApplyId");
        MtcCloud.actAs(other, () -> MtcBuddy.Mtc_BuddyAcceptRelation(0, applyId, one.uid(), "{}"));
        MtcCloud.actAs(one, () -> MtcCli.Mtc_CliLogout());
        MtcCloud.actAs(other, () -> MtcCli.Mtc_CliLogout());
        AppDriver.idle();
    }

    /** Alice and bob became friends earlier, and bob's phone is signed in: each notification that it receives goes into got. */
    public static MtcCloud.Client bobsPhoneAsAlicesFriend(List<String> got) throws Exception {
        AppDriver.signedUpElsewhere("alice", "secret1");
        signUpBob();
        befriend("alice", "secret1", "bob", "secret2");
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> {
            if (name.endsWith("DidReceiveNotification")) {
                got.add(info);
            }
        });
        assertTrue(bob.login("username", "bob", "secret2"));
        return bob;
    }

    public static void clickRow(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Lays the list out as a screen would, so that its rows exist. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    public static <T> T find(FragmentManager manager, Class<T> type) {
        T found = findOrNull(manager, type);
        assertNotNull(type.getSimpleName() + " shows", found);
        return found;
    }

    private static <T> T findOrNull(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = findOrNull(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
