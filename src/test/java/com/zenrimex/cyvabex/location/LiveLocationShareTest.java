package com.zenrimex.cyvabex.location;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import account.CloudSession;
import app.friends.ContactsTest;
import app.group3.PickUserDialogFragment;
import app.group3.PickUserFragment;

import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCloud;
import com.google.android.material.navigation.NavigationBarView;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.ui.tab.discover.TabDiscoverSupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;

/**
 * Live location, from the discover tab: alice shares with bob, and the position that the device reports
 * reaches bob; bob shares back, and alice's page shows his position.
 */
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
    public void aPositionSharedFromTheDiscoverTabReachesTheFriend() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        ContactsTest.signUpBob();
        ContactsTest.befriend("alice", "secret1", "bob", "secret2");
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> { });
        assertTrue(bob.login("username", "bob", "secret2"));
        MtcCloud.actAs(bob, () -> MtcCli.Mtc_CliApplyDevId("bob-phone"));
        String bobToken = bobApi("POST", "/account/token", null,
                "{\"relation\":{\"relationType\":\"username\",\"relationId\":\"bob\"},\"device\":{\"deviceId\":\"bob-phone\"}}").getString("token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS);
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        String alice = MtcCloud.get().uidOf("username", "alice");

        // The discover tab's live location row opens the page; its add button shares with bob.
        JTLiveLocationSupportFragment page = openFromDiscover(home);
        page.requireView().findViewById(R.id.ivAddFriends).performClick();
        assertTrue("the picker opens", AppDriver.idleUntil(() -> page.getChildFragmentManager().getFragments().stream()
                .anyMatch(PickUserDialogFragment.class::isInstance)));
        PickUserFragment picker = ContactsTest.find(home.getSupportFragmentManager(), PickUserFragment.class);
        RecyclerView friends = picker.requireView().findViewById(R.id.contact_list_rv);
        assertTrue("the picker shows Bob", AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(friends), "Bob")));
        ContactsTest.clickRow(friends, "Bob");
        picker.requireView().findViewById(R.id.ok_button).performClick();

        // The device reports a position: bob's phone reads it from the back end.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(home.getSystemService(LocationManager.class)).simulateLocation(fix);
        assertTrue("bob sees alice's position", AppDriver.idleUntil(() -> bobSees(bobToken, alice, 48.8566)));

        // Bob's phone shares back from where he is: alice's page, opened again, shows how far he is.
        bobApi("POST", "/location", bobToken, "{\"latitude\":48.8606,\"longitude\":2.3376}");
        bobApi("POST", "/locationSharing/" + alice, bobToken, null);
        home.onBackPressed();
        AppDriver.idle();
        RecyclerView rows = openFromDiscover(home).requireView().findViewById(R.id.recyclerView);
        String distance = home.getString(R.string.location_distance, "1.1");
        assertTrue("alice's page shows bob's position", AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(rows), distance)));
    }

    public static JTLiveLocationSupportFragment openFromDiscover(FragmentActivity home) throws InterruptedException {
        NavigationBarView tabs = home.findViewById(R.id.navigationBar);
        assertNotNull("the home bar has the discover tab", tabs.getMenu().findItem(MainSupportActivity.tabDiscover));
        tabs.setSelectedItemId(MainSupportActivity.tabDiscover);
        AppDriver.idle();
        TabDiscoverSupportFragment discover = ContactsTest.find(home.getSupportFragmentManager(), TabDiscoverSupportFragment.class);
        RecyclerView rows = discover.requireView().findViewById(R.id.recycler_view);
        String row = home.getString(R.string.live_location);
        assertTrue("the discover tab lists live location", AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(rows), row)));
        ContactsTest.clickRow(rows, row);
        AppDriver.idle();
        return ContactsTest.find(home.getSupportFragmentManager(), JTLiveLocationSupportFragment.class);
    }

    private static boolean bobSees(String token, String uid, double latitude) {
        try {
            JSONArray sharings = bobApi("GET", "/locationSharing", token, null).getJSONArray("sharingList");
            for (int i = 0; i < sharings.length(); i++) {
                JSONObject to = sharings.getJSONObject(i).getJSONObject("toUser");
                if (to.getString("uid").equals(uid) && Math.abs(to.optJSONObject("location").optDouble("latitude") - latitude) < 1e-6) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** Bob's phone calls the back end (its data part). */
    private static JSONObject bobApi(String method, String path, String token, String body) throws IOException, org.json.JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BackendServer.start().url() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Jt-Authorization", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("data");
    }
}
