package app.group;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.model.Person;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.Collections;

import account.CloudSession;
import app.group2.ServerGroupQueries;
import app.message.MainRealmHolder;
import app.util2.GroupMemberOps;
import start.AppTestRunner;

import static account.CloudSession.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A group's members: its owner removes one, and an owner who leaves hands the group to the next member. */
@RunWith(AppTestRunner.class)
public class GroupMembersTest {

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

    private static ServerGroup group(String groupId) {
        ServerGroup group = ServerGroupQueries.INSTANCE.findServerGroup(MainRealmHolder.obtainMainRealm(), groupId);
        assertNotNull(group);
        return group;
    }
}
