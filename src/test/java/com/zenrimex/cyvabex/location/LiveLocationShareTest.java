package com.zenrimex.cyvabex.location;

import static account.CloudSession.await;
import static account.CloudSession.signIn;
import static account.CloudSession.signUp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import account.CloudSession;
import android.location.Location;

import app.system.MtcDelegate;

import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocation;
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import start.AppDriver;
import start.AppTestRunner;

/** Live location: a share started for a friend, and the fix that the device hands the monitor, reach the friend. */
@RunWith(AppTestRunner.class)
public class LiveLocationShareTest {

    @BeforeClass
    public static void backend() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aSharedLocationIsSeenByTheFriend() throws Exception {
        signUp("omar", "pw-omar");
        signUp("lena", "pw-lena");
        String bob = signIn("omar", "pw-omar");
        MtcDelegate.logout();
        CloudSession.idleUntil(() -> !MtcDelegate.isLoggedIn());
        String alice = signIn("lena", "pw-lena");

        // As the friend picker's button does, then a fix from the device, as the location service hands it on.
        await(ApiClientHelper.getInstance().liveLocationShare(bob)).assertValueCount(1);
        Location fix = new Location("gps");
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        Thread service = new Thread(() -> LiveLocationMonitor.INSTANCE.processLocation(fix));
        service.start();
        service.join();
        assertEquals(48.8566, LiveLocationMonitor.INSTANCE.getLastLiveLocation().getLatitude(), 1e-9);
        AppDriver.idleUntil(() -> false);

        MtcDelegate.logout();
        CloudSession.idleUntil(() -> !MtcDelegate.isLoggedIn());
        signIn("omar", "pw-omar");
        List<JTLiveLocationSharing> sharings = await(ApiClientHelper.getInstance().liveLocationQuery()).values().get(0);
        assertEquals(1, sharings.size());
        assertEquals(alice, sharings.get(0).getFromUser().getUid());
        JTLiveLocation seen = sharings.get(0).getToUser().getLocation();
        assertTrue(seen != null);
        assertEquals(48.8566, seen.getLatitude(), 1e-9);
        assertEquals(2.3522, seen.getLongitude(), 1e-9);
    }
}
