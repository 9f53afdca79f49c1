package account;

import static account.CloudSession.await;
import static account.CloudSession.context;
import static account.CloudSession.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import account.store.AppSettings;
import app.errors.ErrorCodeException;
import app.system.MtcDelegate;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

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
}
