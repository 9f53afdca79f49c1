package start;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcIm;
import com.zenrimex.cyvabex.R;

import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.im.BottomActionPanel;
import com.zenrimex.cyvabex.im.ExpressionPanelTest;
import com.zenrimex.cyvabex.vip.VipPurchaseTest;

import account.CloudSession;
import app.friends.ContactsTest;
import app.util2.StoreChannel;
import ixvavik.FamilyKidsParentControlFragment;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The family app's start: signing in on its welcome screen leads to its home screen, each of whose family tabs opens;
 * a kid's request to the parent opens, from its notification, the kid's parental control; a friend's chat opens from the
 * chats tab and sends a text; a benefit row of the VIP page shows its detail.
 */
@RunWith(AppTestRunner.class)
@Config(manifest = AppTestRunner.FAMILY)
public class FamilyStartTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @Test
    public void signInOpensTheFamilyTabs() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        assertTrue(StoreChannel.isFamilyMode());
        assertEquals(MainSupportActivity.class, home.getClass());
        StartTest.openEachTab(home);
    }

    @Test
    public void continueWithYourAccountShowsTheFamilyPlansPage() throws Exception {
        StartTest.continueShowsTheFamilyPlans();
    }

    @Test
    public void aKidsRequestOpensItsParentalControlFromTheNotification() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        AppDriver.signedUpElsewhere("kim", "secret2");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        MtcCloud.Client kim = MtcCloud.newClient("kim-phone", (name, cookie, info) -> { });
        assertTrue(kim.login("username", "kim", "secret2"));

        // Kim's app asks the parent, as a parental-control message of the kind kidsParentControl.
        String ask = new JSONObject().put("infoType", "SensitivityControl").put("type", "kidsParentControl")
                .put("imdnId", "ask-1").put("from", "Logout").toString();
        String info = new JSONObject().put("MtcImUserDataKey", ask).toString();
        MtcCloud.actAs(kim, () -> MtcIm.Mtc_ImSendInfo(0, MtcCloud.get().uidOf("username", "alice"), "ParentalControl", "", info));
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] posted = new Notification[1];
        assertTrue("the request is notified", AppDriver.idleUntil(() ->
                (posted[0] = shadowOf(notifications).getNotification(MtcCloud.get().uidOf("username", "kim"), 190737)) != null));

        // Alice taps the notification: the parental control for kim lists the request.
        Activity jump = driver.start(shadowOf(posted[0].contentIntent).getSavedIntent());
        FragmentActivity shown = (FragmentActivity) driver.follow(driver.start(driver.nextStarted(jump)));
        FamilyKidsParentControlFragment control = (FamilyKidsParentControlFragment) StartTest.find(shown.getSupportFragmentManager(), FamilyKidsParentControlFragment.class);
        assertTrue("the parental control opens", control != null && control.isVisible());
        RecyclerView list = control.requireView().findViewById(R.id.recyclerView);
        assertTrue("the request is listed", AppDriver.idleUntil(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void bAFriendsChatOpensFromTheChatsTabAndSendsAText() throws Exception {
        AppDriver driver = new AppDriver();
        List<String> bobGot = new CopyOnWriteArrayList<>();
        MtcCloud.Client bob = ContactsTest.bobsPhoneAsAlicesFriend(bobGot);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        MtcCloud.actAs(bob, () -> MtcIm.Mtc_ImSendText(0, MtcCloud.get().uidOf("username", "alice"), "hi alice", "{}"));
        BottomActionPanel panel = ExpressionPanelTest.openChatFromChatsTab(driver, home).getBinding12().bottomActionPanel;
        panel.getEditText().setText("hello bob");
        panel.findViewById(R.id.action_send).performClick();
        assertTrue("bob receives the text", AppDriver.idleUntil(() -> bobGot.stream().anyMatch(info -> info.contains("hello bob"))));
    }

    @Test
    public void cABenefitRowOfTheVipPageShowsItsDetail() throws Exception {
        VipPurchaseTest.rowShowsItsDetail(R.string.turnOffAds);
    }
}
