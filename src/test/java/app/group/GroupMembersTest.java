package app.group;

import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.google.android.material.navigation.NavigationBarView;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.TabSupportFragment;
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.model.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;

import account.CloudSession;
import app.dialog.ConfirmDialogFragment;
import app.friends.ContactsTest;
import app.group2.ServerGroupQueries;
import app.message.MainRealmHolder;
import app.util2.GroupCallLogFactory;
import app.util2.GroupMemberOps;
import start.AppDriver;
import start.AppTestRunner;

import static account.CloudSession.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A group's members: its owner removes one, and an owner who leaves hands the group to the next member; a group made from the new-chat screen is named after its members. */
@RunWith(AppTestRunner.class)
public class GroupMembersTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void theOwnerRemovesAMemberThenLeavesItToTheNext() throws Exception {
        CloudSession.signUp("bob", "secret2");
        CloudSession.signUp("carol", "secret3");
        CloudSession.signUp("alice", "secret1");
        CloudSession.signIn("alice", "secret1");
        String bob = MtcCloud.get().uidOf("username", "bob");
        String carol = MtcCloud.get().uidOf("username", "carol");
        ServerGroup created = (ServerGroup) CloudSession.await(GroupMemberOps.createGroup(context(), "Team",
                Arrays.asList(Person.create(null, bob, "bob"), Person.create(null, carol, "carol")), false)).values().get(0);
        String groupId = created.getGroupId();

        CloudSession.await(GroupTasks.removeMembersFromGroup(context(), group(groupId), Collections.singletonList(carol))).assertNoErrors();
        assertEquals("carol is gone from alice's copy", 2, group(groupId).getMembers().size());

        CloudSession.await(GroupTasks.quitGroup(group(groupId))).assertNoErrors();
        StringBuilder refreshed = new StringBuilder();
        MtcCloud.Client bobPhone = MtcCloud.newClient("bob-phone", (event, cookie, info) -> {
            if (event.equals("MtcGroupRefreshOkNotification")) {
                refreshed.append(info);
            }
        });
        assertTrue(bobPhone.login("username", "bob", "secret2"));
        MtcCloud.actAs(bobPhone, () -> MtcGroup.Mtc_GroupRefresh(0, groupId, 0));
        CloudSession.idleUntil(() -> refreshed.length() > 0);
        JSONArray members = new JSONObject(refreshed.toString()).getJSONArray("RelationList");
        assertEquals("only bob stays", 1, members.length());
        assertEquals(bob, members.getJSONObject(0).getString("Rid"));
        assertEquals("bob owns it now", 257, members.getJSONObject(0).getInt("RelationType"));
    }

    @Test
    public void aDismissedGroupsLogSaysWhoDismissedIt() {
        assertEquals("bob dismissed the group", GroupCallLogFactory.createLeftLog(context(), "g1", "Team", null, "b1", "bob", 0L).getContent());
    }

    @Test
    public void theChatsListsGroupMenuLeavesTheGroup() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        AppDriver.signedUpElsewhere("bob", "secret2");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        String bob = MtcCloud.get().uidOf("username", "bob");
        CloudSession.await(GroupMemberOps.createGroup(context(), "Team", Collections.singletonList(Person.create(null, bob, "bob")), false));

        // The chats list: a long press on the group's row opens its menu, whose leave item asks first.
        RecyclerView chats = ((Fragment) ContactsTest.find(home.getSupportFragmentManager(), TabSupportFragment.getFragmentClass(home, R.id.defaultTab)))
                .requireView().findViewById(R.id.recyclerView);
        assertTrue("the chats list shows Team", AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(chats), "Team")));
        for (int i = 0; i < chats.getChildCount(); i++) {
            if (ContactsTest.shows(chats.getChildAt(i), "Team")) {
                chats.getChildAt(i).performLongClick();
            }
        }
        AppDriver.idle();
        ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            if (home.getString(R.string.leave_group).contentEquals(((MenuItem) menu.getItemAtPosition(i)).getTitle())) {
                menu.performItemClick(null, i, 0);
            }
        }
        AppDriver.idle();
        ContactsTest.find(home.getSupportFragmentManager(), ConfirmDialogFragment.class).requireView().findViewById(R.id.dialogConfirm).performClick();
        assertTrue("Team is gone from the chats list", AppDriver.idleUntil(() -> !ContactsTest.shows(ContactsTest.layOut(chats), "Team")));
    }

    @Test
    public void aGroupMadeFromTheNewChatScreenIsNamedAfterItsMembers() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        AppDriver.signedUpElsewhere("bob", "secret2");
        AppDriver.signedUpElsewhere("carol", "secret3");
        ContactsTest.befriend("alice", "secret1", "bob", "secret2");
        ContactsTest.befriend("alice", "secret1", "carol", "secret3");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.defaultTab);
        AppDriver.idle();
        ((Fragment) ContactsTest.find(home.getSupportFragmentManager(), TabSupportFragment.getFragmentClass(home, R.id.defaultTab)))
                .requireView().findViewById(R.id.action_more).performClick();
        AppDriver.idle();
        ((ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        AppDriver.idle();

        // New chat: bob and carol are picked, and the chat button makes their group.
        View newChat = ContactsTest.find(home.getSupportFragmentManager(), JTNewChatFriendsSupportFragment.class).requireView();
        RecyclerView friends = newChat.findViewById(R.id.recyclerView);
        assertTrue("the new-chat screen lists bob", AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(friends), "bob")));
        ContactsTest.clickRow(friends, "bob");
        friends.scrollToPosition(friends.getAdapter().getItemCount() - 1);
        assertTrue("and carol", AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(friends), "carol")));
        ContactsTest.clickRow(friends, "carol");
        newChat.findViewById(R.id.imageChat).performClick();
        assertTrue("the group is made", AppDriver.idleUntil(() -> !MainRealmHolder.obtainMainRealm().where(ServerGroup.class).findAll().isEmpty()));
        assertEquals("alice,bob,carol", MainRealmHolder.obtainMainRealm().where(ServerGroup.class).findFirst().getName());
    }

    private static ServerGroup group(String groupId) {
        ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(MainRealmHolder.obtainMainRealm(), groupId);
        assertNotNull(group);
        return group;
    }
}
