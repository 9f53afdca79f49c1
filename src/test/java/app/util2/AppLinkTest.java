package app.util2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.HandleUriActivity;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.ui.infocard.InviteInfoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import account.CloudSession;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Links into the app: a link opens what it names. */
@RunWith(AppTestRunner.class)
public class AppLinkTest {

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

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://applink.example/u?u=bob"))
                .setClass(RuntimeEnvironment.getApplication(), HandleUriActivity.class);
        // The link screen hands the link to the home screen with SINGLE_TOP and CLEAR_TOP, so the
        // system gives it to the running home screen as a new intent.
        Intent toHome = driver.nextStarted(driver.start(link));
        assertEquals(MainSupportActivity.class.getName(), toHome.getComponent().getClassName());
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, toHome);
        FragmentActivity main = (FragmentActivity) home;
        String tag = InviteInfoFragment.class.getName();
        assertTrue("the invite card shows", AppDriver.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null));
        Bundle arguments = main.getSupportFragmentManager().findFragmentByTag(tag).requireArguments();
        Person inviter = arguments.getParcelable("arg_person");
        assertEquals("bob", inviter.getCyvaBexId());
    }

    @Test
    public void linksOffTheAppsDomainOrRoutesAreLeftToTheCaller() {
        // A host that only ends with the same letters, a route with more after it, and a route with nothing to open.
        assertFalse(AppLinkHandler.handleUri(null, Uri.parse("https://evilapplink.example/u?u=bob"), "test"));
        assertFalse(AppLinkHandler.handleUri(null, Uri.parse("https://applink.example/u/x?u=bob"), "test"));
        assertFalse(AppLinkHandler.handleUri(null, Uri.parse("cyvabex://open/u"), "test"));
        assertFalse(AppLinkHandler.handleUri(null, Uri.parse("cyvabex://open/call"), "test"));
        assertTrue(AppLinkHandler.isAppScheme(Uri.parse("https://www.applink.example/dl")));
        assertTrue(AppLinkHandler.isAppScheme(Uri.parse("cyvabex://open/dl")));
        assertFalse(AppLinkHandler.isAppScheme(Uri.parse("otherapp://open/dl")));
    }
}
