package com.zenrimex.cyvabex.ui.login;

import android.app.Activity;
import android.widget.TextView;
import android.widget.EditText;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.ConfirmDialogFragment;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.databinding.FragmentNavVerifySmsCodeBinding;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.sms.SmsNotReceivedNavFragment;
import com.zenrimex.cyvabex.sms.VerifySmsCodeNavFragment;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login page's phone login: the number, its SMS code, and home; a wrong code is refused. */
@RunWith(AppTestRunner.class)
public class PhoneLoginTest {

    private static final String PHONE = "+12015550123";
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
    }

    @Test
    public void aNumberWithItsCodeSignsInAndAWrongCodeIsRefused() throws Exception {
        AppDriver driver = new AppDriver();
        MtcUe.Mtc_UeCreate2(0, "[{\"MtcUeRelationTypeKey\":\"username\",\"MtcUeRelationIdKey\":\"bob\"},"
                + "{\"MtcUeRelationTypeKey\":\"phone\",\"MtcUeRelationIdKey\":\"" + PHONE + "\"}]", "secret1", false,
                "[{\"MtcUeInitialPropertyNameKey\":\"Basic.NickName\",\"MtcUeInitialPropertyValueKey\":\"bob\"}]");
        AppDriver.idle();
        Activity welcome = driver.follow(driver.launch());
        welcome.findViewById(R.id.btn_launch_sign_up).performClick();
        AppDriver.idle();
        ShadowActivity.IntentForResult forResult = shadowOf(welcome).getNextStartedActivityForResult();
        FragmentActivity login = (FragmentActivity) driver.start(forResult.intent);
        FragmentManager fragments = login.getSupportFragmentManager();

        login.findViewById(R.id.tvToPhoneLogin).performClick();
        AppDriver.idle();
        PhoneLoginNavFragment phonePage = find(fragments, PhoneLoginNavFragment.class);
        assertNotNull("the phone-login button opens the phone page", phonePage);
        phonePage.getBinding().phoneNumberInput.setText("2015550123");
        login.findViewById(R.id.tvContinue).performClick();
        assertTrue(AppDriver.idleUntil(() -> find(fragments, ConfirmDialogFragment.class) != null));
        find(fragments, ConfirmDialogFragment.class).requireView().findViewById(R.id.dialogConfirm).performClick();
        assertTrue("the code is sent", AppDriver.idleUntil(() -> server.smsCode(PHONE) != null
                && find(fragments, VerifySmsCodeNavFragment.class) != null
                && !find(fragments, VerifySmsCodeNavFragment.class).requireView().<ProgressLoadingButton>findViewById(R.id.tvResend).isLoading()));

        login.findViewById(R.id.tvNotReceive).performClick();
        AppDriver.idle();
        assertNotNull("didn't get the code opens its form", find(fragments, SmsNotReceivedNavFragment.class));
        login.onBackPressed();
        AppDriver.idle();

        String code = server.smsCode(PHONE);
        FragmentNavVerifySmsCodeBinding verify = DataBindingUtil.getBinding(find(fragments, VerifySmsCodeNavFragment.class).requireView());
        EditText codeField = verify.inputField;
        codeField.setText(code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tvVerify).performClick();
        assertTrue(AppDriver.idleUntil(() -> find(fragments, ConfirmDialogFragment.class) != null));
        ConfirmDialogFragment refused = find(fragments, ConfirmDialogFragment.class);
        assertEquals(login.getString(R.string.smsCodeWrong),
                refused.requireView().<TextView>findViewById(R.id.dialogSummary).getText().toString());
        refused.requireView().findViewById(R.id.dialogConfirm).performClick();
        AppDriver.idle();
        assertFalse("a wrong code signs nobody in", login.isFinishing());

        Thread.sleep(600);
        codeField.setText(code);
        login.findViewById(R.id.tvVerify).performClick();
        assertTrue("the right code signs in", AppDriver.idleUntil(login::isFinishing));
        shadowOf(welcome).receiveResult(forResult.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        AppDriver.idle();
        Activity home = driver.follow(driver.start(driver.nextStarted(welcome)));
        assertEquals(MainSupportActivity.class, home.getClass());
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
