package app.consent;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationBarView;
import com.zenrimex.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcGroup;
import com.zenrimex.cyvabex.db.ROFriendRequest;
import com.zenrimex.cyvabex.guide.JTFamilySignUpCreateOrJoinGuideSupportFragment;
import com.zenrimex.cyvabex.ui.friends.NewFriendsSupportFragment;

import app.dialog.ConfirmDialogFragment;
import app.friends.ContactsTest;
import app.friends.TabFriendsSupportFragment;
import app.group2.GroupSync;
import app.message.MainRealmHolder;
import app.system.MtcDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;
import start.StartTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Joining a family by its id: bob's request reaches alice's new friends as a family join; her Accept adds him to her family group. */
@RunWith(AppTestRunner.class)
@Config(manifest = AppTestRunner.FAMILY)
public class FamilyJoinTest {

    @Test
    public void aSecondAccountJoinsTheFamilyByItsId() throws Exception {
        System.setProperty("cyvabex.server", BackendServer.start().url());
        AppDriver driver = new AppDriver();

        // Alice signs up and makes her family from the family app's sign-up guide, as FamilySetupTest does.
        String familyId = FamilySetupTest.createFamily(driver, "Alice");
        signOut();

        // Bob signs up and takes the family guide's join route; he types the id, the lookup finds alice and Continue sends his request.
        Activity join = StartTest.signUp(driver, driver.follow(driver.launch()), "Bob", "secret123");
        assertTrue("the family guide opens", AppDriver.idleUntil(() -> find(join, JTFamilySignUpCreateOrJoinGuideSupportFragment.class) != null));
        find(join, JTFamilySignUpCreateOrJoinGuideSupportFragment.class).requireView().findViewById(R.id.tvJoin).performClick();
        assertTrue(AppDriver.idleUntil(() -> find(join, FamilyJoinFragment.class) != null));
        FamilyJoinFragment form = find(join, FamilyJoinFragment.class);
        int[] fields = {R.id.etLetter, R.id.etFirstNumber, R.id.etSecondNumber, R.id.etThirdNumber};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.requireView().findViewById(fields[i])).setText(i == 0 ? familyId.substring(0, 1) : familyId.substring(3 * i - 2, 3 * i + 1));
            AppDriver.idle();
        }
        assertTrue("alice is found", AppDriver.idleUntil(() -> form.requireView().findViewById(R.id.tvContinue).isEnabled()));
        form.requireView().findViewById(R.id.tvContinue).performClick();
        assertTrue("the request is sent", AppDriver.idleUntil(() -> find(join, ConfirmDialogFragment.class) != null));
        find(join, ConfirmDialogFragment.class).requireView().findViewById(R.id.dialogConfirm).performClick();
        assertTrue(AppDriver.idleUntil(() -> join.isFinishing() || find(join, FamilyJoinFragment.class) == null));
        signOut();

        // Alice finds it among her new friends, as a request to join her family.
        FragmentActivity aliceHome = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret123");
        ((NavigationBarView) aliceHome.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.callsTab);
        AppDriver.idle();
        find(aliceHome, TabFriendsSupportFragment.class).openNewFriends();
        AppDriver.idle();
        NewFriendsSupportFragment requests = find(aliceHome, NewFriendsSupportFragment.class);
        RecyclerView list = requests.requireView().findViewById(R.id.list);
        assertTrue("bob's request is listed", AppDriver.idleUntil(() -> ContactsTest.layOut(list).findViewHolderForAdapterPosition(0) != null));
        ROFriendRequest request = MainRealmHolder.obtainMainRealm().where(ROFriendRequest.class).findFirst();
        assertEquals(MtcCloud.get().uidOf("username", "bob"), request.getServerFriend().getUid());
        assertEquals("Join Family", request.getRequestInfo().from);

        // Alice accepts: bob joins her family group, as the cloud holds it.
        String groupId = GroupSync.findSelfGroup(MainRealmHolder.obtainMainRealm()).getGroupId();
        ContactsTest.layOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.accept).performClick();
        StringBuilder bobSees = new StringBuilder();
        MtcCloud.Client bobPhone = MtcCloud.newClient("bob-phone", (event, cookie, info) -> bobSees.append(event).append(' '));
        assertTrue(bobPhone.login("username", "bob", "secret123"));
        assertTrue("bob is in alice's family group", AppDriver.idleUntil(() -> MtcCloud.actAs(bobPhone,
                () -> MtcGroup.Mtc_GroupGetProperties(0, groupId)) == 0 && bobSees.indexOf("PropertiesOk") >= 0));
        assertEquals("no second family group", 1, GroupSync.findFamilyGroups(MainRealmHolder.obtainMainRealm()).size());
    }

    @Test
    public void continueAfterADigitIsDeletedSendsNothing() throws Exception {
        System.setProperty("cyvabex.server", BackendServer.start().url());
        AppDriver driver = new AppDriver();
        String familyId = FamilySetupTest.createFamily(driver, "Alice");
        signOut();

        // Bob types alice's family id; the lookup finds her, then he deletes its last digit.
        Activity join = StartTest.signUp(driver, driver.follow(driver.launch()), "Bob", "secret123");
        assertTrue(AppDriver.idleUntil(() -> find(join, JTFamilySignUpCreateOrJoinGuideSupportFragment.class) != null));
        find(join, JTFamilySignUpCreateOrJoinGuideSupportFragment.class).requireView().findViewById(R.id.tvJoin).performClick();
        assertTrue(AppDriver.idleUntil(() -> find(join, FamilyJoinFragment.class) != null));
        FamilyJoinFragment form = find(join, FamilyJoinFragment.class);
        int[] fields = {R.id.etLetter, R.id.etFirstNumber, R.id.etSecondNumber, R.id.etThirdNumber};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.requireView().findViewById(fields[i])).setText(i == 0 ? familyId.substring(0, 1) : familyId.substring(3 * i - 2, 3 * i + 1));
            AppDriver.idle();
        }
        View next = form.requireView().findViewById(R.id.tvContinue);
        assertTrue("alice is found", AppDriver.idleUntil(next::isEnabled));
        EditText last = form.requireView().findViewById(R.id.etThirdNumber);
        last.setText(familyId.substring(7, 9));
        assertTrue("an incomplete id can't continue", AppDriver.idleUntil(() -> !next.isEnabled()));
        next.performClick();
        AppDriver.idle();
        assertNull("nothing is sent", find(join, ConfirmDialogFragment.class));

        // Typing the digit again finds alice again.
        last.setText(familyId.substring(7, 10));
        assertTrue("alice is found again", AppDriver.idleUntil(next::isEnabled));
    }

    /** The resumed fragment of the type, also among child fragments; null when none shows. */
    private static <T extends Fragment> T find(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed() && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static void signOut() throws InterruptedException {
        MtcDelegate.logout();
        assertTrue(AppDriver.idleUntil(() -> !MtcDelegate.isLoggedIn()));
    }
}
