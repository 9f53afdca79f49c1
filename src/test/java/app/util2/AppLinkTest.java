package app.util2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.google.android.material.navigation.NavigationBarView;
import com.zenrimex.cyvabex.HandleUriActivity;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.http.model.GetQRCodeBody;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.ui.group.GroupJoinPreviewActivity;
import com.zenrimex.cyvabex.ui.infocard.InviteInfoFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.HashMap;
import java.util.Map;

import account.CloudSession;
import app.friends.ContactsTest;
import app.friends.TabFriendsSupportFragment;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Links into the app: a link opens what it names. */
@RunWith(AppTestRunner.class)
public class AppLinkTest {

    @BeforeClass
    public static void backEnd() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void anInviteLinkOpensTheInvitersCard() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        AppDriver.signedUpElsewhere("bob", "secret2");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        assertEquals(MainSupportActivity.class, home.getClass());

        openLink(driver, home, "bob");
        FragmentActivity main = (FragmentActivity) home;
        String tag = InviteInfoFragment.class.getName();
        assertTrue("the invite card shows", AppDriver.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null));
        Bundle arguments = main.getSupportFragmentManager().findFragmentByTag(tag).requireArguments();
        Person inviter = arguments.getParcelable("arg_person");
        assertEquals("bob", inviter.getCyvaBexId());
    }

    @Test
    public void aFriendsLinkOpensTheFriendsCard() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        ContactsTest.signUpBob();
        ContactsTest.befriend("alice", "secret1", "bob", "secret2");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        TabFriendsSupportFragment contacts = ContactsTest.find(((FragmentActivity) home).getSupportFragmentManager(), TabFriendsSupportFragment.class);
        assertTrue("bob is a friend", AppDriver.idleUntil(() -> contacts.friends.size() == 1));

        openLink(driver, home, "bob");
        String cardClass = JTRelationDetailsSupportFragment.JTRelationDetailsSupportActivity.class.getName();
        Intent[] card = new Intent[1];
        assertTrue("the friend's card opens", AppDriver.idleUntil(() ->
                (card[0] = driver.nextStarted(home)) != null && cardClass.equals(card[0].getComponent().getClassName())));
        Person friend = card[0].getParcelableExtra("key_relation");
        assertEquals(MtcCloud.get().uidOf("username", "bob"), friend.getUid());
    }

    @Test
    public void aGroupInviteLinkOpensTheJoinPreviewAndJoins() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        AppDriver.signedUpElsewhere("carol", "secret3");
        StringBuilder made = new StringBuilder();
        StringBuilder refreshed = new StringBuilder();
        MtcCloud.Client alice = MtcCloud.newClient("alice-phone", (name, cookie, info) ->
                (name.equals("MtcGroupCreateOkNotification") ? made : name.equals("MtcGroupRefreshOkNotification") ? refreshed : new StringBuilder()).append(info));
        assertTrue(alice.login("username", "alice", "secret1"));
        MtcCloud.actAs(alice, () -> MtcGroup.Mtc_GroupCreate(0, 0, "Team", "{}", "[]"));
        AppDriver.idleUntil(() -> made.length() > 0);
        String gid = new JSONObject(made.toString()).getString("Rid");
        Activity home = driver.signIn(driver.follow(driver.launch()), "carol", "secret3");
        // Alice's phone asked the back end for the group's invite code, as its group QR screen does.
        Map<String, String> invite = new HashMap<>();
        invite.put("groupInfo", new JSONObject().put("groupId", gid).put("groupName", "Team").put("count", 1)
                .put("memberList", new JSONArray().put(new JSONObject().put("uid", alice.uid()).put("name", "Alice"))).toString());
        invite.put("senderName", "Alice");
        String code = CloudSession.await(ApiClientHelper.Companion.getInstance().getQRCodeLink(new GetQRCodeBody(1, "joinGroup", invite, 604800))).values().get(0);

        openLink(driver, home, "https://messenger.example/openApp?fid=" + code.replaceFirst("^qr:", ""));
        Intent[] preview = new Intent[1];
        assertTrue("the join preview opens", AppDriver.idleUntil(() -> (preview[0] = driver.nextStarted(home)) != null
                && GroupJoinPreviewActivity.class.getName().equals(preview[0].getComponent().getClassName())));
        Activity join = driver.start(preview[0]);
        join.findViewById(R.id.tv_join).performClick();
        assertTrue("carol joins", AppDriver.idleUntil(join::isFinishing));
        MtcCloud.actAs(alice, () -> MtcGroup.Mtc_GroupRefresh(0, gid, 0));
        AppDriver.idleUntil(() -> refreshed.length() > 0);
        assertTrue("carol is in the group", refreshed.toString().contains(MtcCloud.get().uidOf("username", "carol")));
    }

    /** The link (or, for an account, its profile link as a My QR code shows it), opened by the screen that the manifest gives it to. */
    private static void openLink(AppDriver driver, Activity home, String linkOrAccount) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(linkOrAccount.startsWith("https:") ? linkOrAccount
                : home.getString(R.string.selfSubtitleFormat, linkOrAccount))).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = home.getPackageManager().resolveActivity(link, 0);
        assertEquals(HandleUriActivity.class.getName(), handler.activityInfo.name);
        // The link screen hands the link to the home screen with SINGLE_TOP and CLEAR_TOP, so the
        // system gives it to the running home screen as a new intent.
        Intent toHome = driver.nextStarted(driver.start(link.setClassName(home, handler.activityInfo.name)));
        assertEquals(MainSupportActivity.class.getName(), toHome.getComponent().getClassName());
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, toHome);
    }

    @Test
    public void aPayLinkWithoutFromIsTakenWithoutAnError() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");

        openLink(driver, home, "https://messenger.example/openApp?action=pay&type=1");
        assertTrue("the link is handled", AppDriver.idleUntil(() -> MainSupportActivity.pendingUri == null));
        assertFalse(home.isFinishing());
    }

    @Test
    public void linksOffTheAppsDomainOrRoutesAreLeftToTheCaller() {
        // A host that only ends with the same letters, a route with more after it, and a route with nothing to open.
        assertFalse(AppLinkHandler.handleUri(null, Uri.parse("https://evilmessenger.example/u?u=bob"), "test"));
        assertFalse(AppLinkHandler.handleUri(null, Uri.parse("https://messenger.example/u/x?u=bob"), "test"));
        assertFalse(AppLinkHandler.handleUri(null, Uri.parse("cyvabex://open/u"), "test"));
        assertFalse(AppLinkHandler.handleUri(null, Uri.parse("cyvabex://open/call"), "test"));
        assertTrue(AppLinkHandler.isAppScheme(Uri.parse("https://www.messenger.example/dl")));
        assertTrue(AppLinkHandler.isAppScheme(Uri.parse("cyvabex://open/dl")));
        assertFalse(AppLinkHandler.isAppScheme(Uri.parse("otherapp://open/dl")));
    }
}
