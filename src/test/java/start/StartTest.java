package start;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.google.android.material.navigation.NavigationBarView;

import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.TabSupportFragment;
import com.zenrimex.cyvabex.dialog.BasicSingleSelectDialogFragment;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.zenrimex.cyvabex.vip.VipBenefitsFragment;

import standin.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: a fresh start shows the welcome screen; signing in there leads to the home screen, each of whose tabs opens. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void backend() {
        System.setProperty("cyvabex.server", BackendServer.start().url());
    }

    @Test
    public void freshStartWelcomesThenSignInOpensHomeTabs() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");

        Activity welcome = driver.follow(driver.launch());
        assertEquals(LaunchActivity.class, welcome.getClass());
        CharSequence terms = ((TextView) welcome.findViewById(R.id.tv_terms_desc)).getText();
        assertTrue(terms.toString(), terms.toString().contains("Privacy Policy"));
        assertTrue("the welcome screen's log-in entry has room", AppDriver.hasRoom(welcome.findViewById(R.id.btn_launch_sign_up)));

        Activity home = driver.signIn(welcome, "alice", "secret1");
        assertEquals(MainSupportActivity.class, home.getClass());

        openEachTab(home);
    }

    /** Taps each tab of the home screen; each shows its screen. */
    static void openEachTab(Activity home) throws Exception {
        NavigationBarView tabs = home.findViewById(R.id.navigationBar);
        Menu menu = tabs.getMenu();
        assertTrue(menu.size() >= 3);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            tabs.setSelectedItemId(item.getItemId());
            AppDriver.idle();
            Class<?> screen = TabSupportFragment.getFragmentClass(home, item.getItemId());
            Fragment shown = find(((FragmentActivity) home).getSupportFragmentManager(), screen);
            assertTrue(item.getTitle() + " shows " + screen.getSimpleName(), shown != null && shown.isVisible());
        }
    }

    @Test
    public void signUpOnTheWelcomeScreenCreatesTheAccountAndOpensHome() throws Exception {
        AppDriver driver = new AppDriver();
        Activity welcome = driver.follow(driver.launch());
        Activity signUp = signUp(driver, welcome, "Carol", "secret123");
        handBack(welcome, signUp);
        assertNotNull(MtcCloud.get().uidOf("username", "carol"));

        Activity paywall = driver.start(nextForResult(welcome).intent);
        ((Toolbar) paywall.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(2, 0);
        handBack(welcome, paywall);
        Activity home = driver.follow(driver.start(driver.nextStarted(welcome)));
        assertEquals(MainSupportActivity.class, home.getClass());
    }

    /**
     * Continue tapped before a birthday is picked waits for one; on the id picker, an id too short and then a good one
     * lets the person continue.
     */
    @Test
    public void signUpWaitsForABirthdayAndChecksEachIdTyped() throws Exception {
        AppDriver driver = new AppDriver();
        Activity welcome = driver.follow(driver.launch());
        ((CheckBox) welcome.findViewById(R.id.cb_terms)).setChecked(true);
        welcome.findViewById(R.id.btn_launch_login).performClick();
        handBack(welcome, driver.start(nextForResult(welcome).intent));
        Activity signUp = driver.start(nextForResult(welcome).intent);
        ((EditText) signUp.findViewById(R.id.etName)).setText("Dave");
        signUp.findViewById(R.id.tvSignUp).performClick();
        AppDriver.idle();
        signUp.findViewById(R.id.tvContinue).performClick();
        AppDriver.idle();
        signUp.findViewById(R.id.tvBirthday).performClick();
        AppDriver.idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        signUp.findViewById(R.id.tvContinue).performClick();
        assertTrue("the birthday step goes on once a date is picked", AppDriver.idleUntil(() -> signUp.findViewById(R.id.tvChangeId) != null));

        signUp.findViewById(R.id.tvChangeId).performClick();
        AppDriver.idle();
        EditText id = signUp.findViewById(R.id.etCyvaBexId);
        id.setText("dav");
        AppDriver.idle();
        id.setText("dave.picks");
        assertTrue("a good id after a bad one can be taken", AppDriver.idleUntil(() -> signUp.findViewById(R.id.tvContinue).isEnabled()));
    }

    /** Signs up on the welcome screen (terms, name, birthday, username, password) and returns the sign-up screen. */
    public static Activity signUp(AppDriver driver, Activity welcome, String name, String password) throws Exception {
        ((CheckBox) welcome.findViewById(R.id.cb_terms)).setChecked(true);
        welcome.findViewById(R.id.btn_launch_login).performClick();
        handBack(welcome, driver.start(nextForResult(welcome).intent));
        Activity signUp = driver.start(nextForResult(welcome).intent);

        ((EditText) signUp.findViewById(R.id.etName)).setText(name);
        signUp.findViewById(R.id.tvSignUp).performClick();
        AppDriver.idle();
        signUp.onBackPressed();
        AppDriver.idle();
        ((EditText) signUp.findViewById(R.id.etName)).setText(name);
        signUp.findViewById(R.id.tvSignUp).performClick();
        AppDriver.idle();
        signUp.findViewById(R.id.tvBirthday).performClick();
        AppDriver.idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        signUp.findViewById(R.id.tvContinue).performClick();
        assertTrue(AppDriver.idleUntil(() -> signUp.findViewById(R.id.firstTextView) != null));
        assertEquals(name.toLowerCase(), ((TextView) signUp.findViewById(R.id.firstTextView)).getText().toString());
        signUp.findViewById(R.id.tvContinue).performClick();
        AppDriver.idle();
        ((EditText) signUp.findViewById(R.id.etPassword)).setText(password);
        ((EditText) signUp.findViewById(R.id.etConfirmPassword)).setText(password);
        signUp.findViewById(R.id.tvContinue).performClick();
        return signUp;
    }

    @Test
    public void aTabsMorePopupOpensNewChat() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.defaultTab);
        AppDriver.idle();
        FragmentManager fragments = ((FragmentActivity) home).getSupportFragmentManager();
        Fragment chats = find(fragments, TabSupportFragment.getFragmentClass(home, R.id.defaultTab));

        chats.requireView().findViewById(R.id.action_more).performClick();
        AppDriver.idle();
        ListView items = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(home.getString(R.string.home_new_chat), items.getAdapter().getItem(0).toString());
        items.performItemClick(null, 0, 0);
        AppDriver.idle();
        assertNotNull(find(fragments, JTNewChatFriendsSupportFragment.class));
    }

    @Test
    public void theLoginPageNamesItsIdFieldAndItsLoginButton() throws Exception {
        AppDriver driver = new AppDriver();
        Activity welcome = driver.follow(driver.launch());
        welcome.findViewById(R.id.btn_launch_sign_up).performClick();
        Activity login = driver.start(nextForResult(welcome).intent);
        assertTrue("the login page's ID field has a hint and its login button shows a word",
                !TextUtils.isEmpty(((EditText) login.findViewById(R.id.etId)).getHint())
                        && !TextUtils.isEmpty(((ProgressLoadingButton) login.findViewById(R.id.plbLogin)).getText()));
    }

    /** A forgot-password way that fails, tried with the fields empty, leaves the login button to the credentials typed then. */
    @Test
    public void aFailedForgotPasswordWayLeavesLoginToTheCredentialsTypedAfter() throws Exception {
        AppDriver driver = new AppDriver();
        Activity welcome = driver.follow(driver.launch());
        welcome.findViewById(R.id.btn_launch_sign_up).performClick();
        FragmentActivity login = (FragmentActivity) driver.start(nextForResult(welcome).intent);
        login.findViewById(R.id.plbForgotPassword).performClick();
        AppDriver.idle();
        RecyclerView ways = find(login.getSupportFragmentManager(), BasicSingleSelectDialogFragment.class).requireView().findViewById(R.id.recyclerView);
        ways.measure(0, 0);
        ways.layout(0, 0, 480, 1600);
        // Row 0 is the list's top spacing; Huawei ID, the third way, fails on this device.
        ways.findViewHolderForAdapterPosition(3).itemView.performClick();
        AppDriver.idle();

        ((EditText) login.findViewById(R.id.etId)).setText("alice");
        ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        assertTrue("login can be tapped", login.findViewById(R.id.plbLogin).isEnabled());
    }

    @Test
    public void continueWithYourAccountShowsTheFamilyPlansPage() throws Exception {
        continueShowsTheFamilyPlans();
    }

    /** On the welcome screen, taps "Continue with your account": the Family plans page shows, with its header. */
    static void continueShowsTheFamilyPlans() throws Exception {
        AppDriver driver = new AppDriver();
        Activity welcome = driver.follow(driver.launch());
        welcome.findViewById(R.id.btn_launch_continue_with_account).performClick();
        AppDriver.idle();
        FragmentActivity plans = (FragmentActivity) driver.start(nextForResult(welcome).intent);
        View page = find(plans.getSupportFragmentManager(), VipBenefitsFragment.class).requireView();
        TextView header = page.findViewById(R.id.tvHeader);
        assertEquals(plans.getString(R.string.familyPlanName), header.getText().toString());
        assertTrue("the Family plan's header and its picture show", header.isShown() && page.findViewById(R.id.topBgView).getBackground() != null);
    }

    /** Waits until the activity (started for a result) finishes, and hands its result back, as the system does. */
    private static void handBack(Activity to, Activity finishing) throws InterruptedException {
        assertTrue(AppDriver.idleUntil(finishing::isFinishing));
        shadowOf(to).receiveResult(finishing.getIntent(), shadowOf(finishing).getResultCode(), shadowOf(finishing).getResultIntent());
        AppDriver.idle();
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(AppDriver.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        return next[0];
    }

    static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
