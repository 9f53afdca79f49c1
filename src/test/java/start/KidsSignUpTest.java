package start;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvabex.databinding.FragmentNavPhoneNumberBinding;
import com.cyvabex.databinding.FragmentNavVerifySmsCodeBinding;
import com.google.android.material.tabs.TabLayout;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.guide.JTKidsSignUpParentAccountGuideNavHostSupportFragment;
import com.zenrimex.cyvabex.guide.JTKidsSignUpParentAccountGuideSupportFragment;
import com.zenrimex.cyvabex.sms.VerifySmsCodeNavFragment;
import com.zenrimex.cyvabex.ui.signup.SignUpBindPhoneNavFragment;

import account.store.AppSettings;
import app.dialog.ConfirmDialogFragment;

import standin.backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The kids app's sign-up, past its plans to the parent-account guide and on to the home screen. (A class of its own:
 * the app's kids and family flags and its signed-in account are process-wide.)
 */
@RunWith(AppTestRunner.class)
@Config(manifest = AppTestRunner.KIDS)
public class KidsSignUpTest {

    private static BackendServer backend;

    @BeforeClass
    public static void backend() {
        backend = BackendServer.start();
        System.setProperty("cyvabex.server", backend.url());
    }

    /**
     * A kid signs up on a device whose kids' guides were taken before (by an earlier account): the plans follow, whose
     * Family upgrade and whose skip each open the parent-account guide; skipping that goes on to the home screen.
     */
    @Test
    public void signUpReachesTheParentAccountGuideByFamilyAndBySkipAndGoesOnToHome() throws Exception {
        AppDriver driver = new AppDriver();
        AppSettings.putInt("key_theme_guide_version", Integer.MAX_VALUE);
        AppSettings.putInt("key_app_icon_guide_version", Integer.MAX_VALUE);
        Activity welcome = driver.follow(driver.launch());
        ((CheckBox) welcome.findViewById(R.id.cb_terms)).setChecked(true);
        welcome.findViewById(R.id.btn_launch_login).performClick();
        handBack(welcome, driver.start(nextForResult(welcome).intent));
        FragmentActivity signUp = (FragmentActivity) driver.start(nextForResult(welcome).intent);
        ((EditText) signUp.findViewById(R.id.etName)).setText("Kira");
        signUp.findViewById(R.id.tvSignUp).performClick();
        assertTrue(AppDriver.idleUntil(() -> signUp.findViewById(R.id.firstTextView) != null));
        signUp.findViewById(R.id.tvContinue).performClick();
        AppDriver.idle();
        ((EditText) signUp.findViewById(R.id.etPassword)).setText("secret123");
        ((EditText) signUp.findViewById(R.id.etConfirmPassword)).setText("secret123");
        signUp.findViewById(R.id.tvContinue).performClick();
        assertTrue(AppDriver.idleUntil(() -> StartTest.find(signUp.getSupportFragmentManager(), SignUpBindPhoneNavFragment.class) != null));
        FragmentNavPhoneNumberBinding phone = DataBindingUtil.getBinding(
                StartTest.find(signUp.getSupportFragmentManager(), SignUpBindPhoneNavFragment.class).requireView());
        phone.phoneNumberInput.setText("2025550143");
        phone.tvContinue.performClick();
        AppDriver.idle();
        StartTest.find(signUp.getSupportFragmentManager(), ConfirmDialogFragment.class).requireView().findViewById(R.id.dialogConfirm).performClick();
        assertTrue(AppDriver.idleUntil(() -> StartTest.find(signUp.getSupportFragmentManager(), VerifySmsCodeNavFragment.class) != null
                && backend.smsCode("+12025550143") != null));
        FragmentNavVerifySmsCodeBinding code = DataBindingUtil.getBinding(
                StartTest.find(signUp.getSupportFragmentManager(), VerifySmsCodeNavFragment.class).requireView());
        assertTrue("the app has the send's answer", AppDriver.idleUntil(() -> !code.tvResend.isLoading()));
        code.inputField.setText(backend.smsCode("+12025550143"));
        code.tvVerify.performClick();
        handBack(welcome, signUp);

        FragmentActivity plans = (FragmentActivity) driver.start(nextForResult(welcome).intent);
        ((TabLayout) plans.findViewById(R.id.tlMultiVip)).getTabAt(1).select();
        plans.findViewById(R.id.cvNext).performClick();
        AppDriver.idle();
        Fragment byFamily = StartTest.find(plans.getSupportFragmentManager(), JTKidsSignUpParentAccountGuideNavHostSupportFragment.class);
        assertTrue("Family opens the parent-account guide", byFamily != null && byFamily.isVisible()
                && StartTest.find(byFamily.getChildFragmentManager(), JTKidsSignUpParentAccountGuideSupportFragment.class).isVisible());
        plans.onBackPressed();
        AppDriver.idle();

        ((Toolbar) plans.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(2, 0);
        AppDriver.idle();
        Fragment guide = plans.getSupportFragmentManager().findFragmentByTag(JTKidsSignUpParentAccountGuideSupportFragment.class.getName());
        assertTrue("skip opens the parent-account guide", guide != null && guide.isVisible());
        guide.requireView().findViewById(R.id.tvSkip).performClick();
        handBack(welcome, plans);
        assertEquals(MainSupportActivity.class, driver.follow(driver.start(driver.nextStarted(welcome))).getClass());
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
}
