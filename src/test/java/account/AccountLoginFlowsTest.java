package account;

import static account.CloudSession.await;
import static account.CloudSession.context;
import static account.CloudSession.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenrimex.cyvabex.ui.usercenter.UserCenterSettingsTest.find;

import android.os.Looper;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import account.store.AppSettings;
import app.dialog.ConfirmDialogFragment;
import app.errors.ErrorCodeException;
import app.system.MtcDelegate;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.databinding.FragmentNavUserCenterBinding;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.account.ChangePasswordNavFragment;
import com.zenrimex.cyvabex.ui.usercenter.AccountNavFragment;
import com.zenrimex.cyvabex.ui.usercenter.SettingNavFragment;
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;

import databinding.FragmentNavChangePasswordBinding;
import start.AppDriver;
import start.AppTestRunner;

@RunWith(AppTestRunner.class)
public class AccountLoginFlowsTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aSignedUpAccountSignsInWithItsPassword() throws InterruptedException {
        signUp("alice", "secret1");

        String uid = CloudSession.signIn("alice", "secret1");

        assertEquals(uid, AppSettings.getLoginUid());
        CloudSession.idleUntil(() -> "alice".equals(JTProfileManager.getInstance().getNickName()));
        assertEquals("alice", JTProfileManager.getInstance().getNickName());
    }

    @Test
    public void aWrongPasswordIsRefused() throws InterruptedException {
        signUp("bob", "secret2");

        await(AccountLoginFlows.loginWithPassword(context(), "username", "bob", "secret3", null))
                .assertError(e -> e instanceof ErrorCodeException
                        && ((ErrorCodeException) e).reason == MtcCloud.CODE_CREDENTIALS_INVALID);
        assertFalse(MtcDelegate.isLoggedIn());
    }

    @Test
    public void aWrongCurrentPasswordIsRefused() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("carol", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "carol", "secret1");
        home.findViewById(R.id.avatarView).performClick();
        afterASecond();
        UserCenterNavFragment centre = find(home.getSupportFragmentManager(), UserCenterNavFragment.class);
        DataBindingUtil.<FragmentNavUserCenterBinding>getBinding(centre.requireView()).tvName.performClick();
        afterASecond();
        find(home.getSupportFragmentManager(), SettingNavFragment.class).<Preference>findPreference("settings_account").performClick();
        afterASecond();
        find(home.getSupportFragmentManager(), AccountNavFragment.class).<Preference>findPreference("password").performClick();
        afterASecond();

        // The current password wrong, the new one twice
        FragmentNavChangePasswordBinding form = DataBindingUtil.getBinding(
                find(home.getSupportFragmentManager(), ChangePasswordNavFragment.class).requireView());
        form.etNewPassword.setText("secret9");
        form.etPassword.setText("Secret22");
        form.etConfirmPassword.setText("Secret22");
        form.tvContinue.performClick();
        assertTrue(AppDriver.idleUntil(() -> find(home.getSupportFragmentManager(), ConfirmDialogFragment.class) != null));
        ConfirmDialogFragment told = find(home.getSupportFragmentManager(), ConfirmDialogFragment.class);
        assertEquals(home.getString(R.string.password_incorrect), told.requireArguments().getCharSequence("extra_message").toString());
        MtcCloud.Client elsewhere = MtcCloud.newClient("other-device", (name, cookie, info) -> { });
        elsewhere.login("username", "carol", "secret1");
        assertEquals(MtcCloud.get().uidOf("username", "carol"), elsewhere.uid());
    }

    @Test
    public void anEmptyIdIsRefusedWithAMessage() throws Exception {
        AppDriver driver = new AppDriver();
        android.app.Activity welcome = driver.follow(driver.launch());
        welcome.findViewById(R.id.btn_launch_sign_up).performClick();
        AppDriver.idle();
        FragmentActivity login = (FragmentActivity) driver.start(shadowOf(welcome).getNextStartedActivityForResult().intent);
        login.findViewById(R.id.plbLogin).performClick();
        assertTrue(AppDriver.idleUntil(() -> find(login.getSupportFragmentManager(), ConfirmDialogFragment.class) != null));
        assertEquals(login.getString(R.string.input_empty_format, login.getString(R.string.cyvabex_id)), find(login.getSupportFragmentManager(),
                ConfirmDialogFragment.class).requireArguments().getCharSequence("extra_message").toString());
        assertFalse(login.isFinishing());
    }

    /** A person's next tap comes a second later (the settings rows drop taps closer than that). */
    private static void afterASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
