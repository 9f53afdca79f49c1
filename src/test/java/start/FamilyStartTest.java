package start;

import android.app.Activity;

import com.zenrimex.cyvabex.MainSupportActivity;

import app.util2.StoreChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The family app's start: signing in on its welcome screen leads to its home screen, each of whose family tabs opens. */
@RunWith(AppTestRunner.class)
@Config(manifest = AppTestRunner.FAMILY)
public class FamilyStartTest {

    @Test
    public void signInOpensTheFamilyTabs() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        assertTrue(StoreChannel.isFamilyMode());
        assertEquals(MainSupportActivity.class, home.getClass());
        StartTest.openEachTab(home);
    }
}
