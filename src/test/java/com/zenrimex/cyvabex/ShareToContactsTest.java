package com.zenrimex.cyvabex;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvabex.cloud.lemon.MtcCloud;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import account.CloudSession;
import app.friends.ContactsTest;
import app.group3.PickUserFragment;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing into the app: a text shared from another app goes, as a message, to the friend picked for it. */
@RunWith(AppTestRunner.class)
public class ShareToContactsTest {

    @BeforeClass
    public static void backEnd() {
        CloudSession.useBackend();
    }

    @After
    public void signOut() throws InterruptedException {
        CloudSession.signOutAndReset();
    }

    @Test
    public void aSharedTextGoesToThePickedFriend() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        ContactsTest.signUpBob();
        ContactsTest.befriend("alice", "secret1", "bob", "secret2");
        List<String> received = new ArrayList<>();
        MtcCloud.Client bob = MtcCloud.newClient("bob-phone", (name, cookie, info) -> {
            if (name.startsWith("MtcIm") && name.endsWith("DidReceiveNotification")) {
                received.add(info);
            }
        });
        assertTrue(bob.login("username", "bob", "secret2"));
        driver.signIn(driver.follow(driver.launch()), "alice", "secret1");

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See you at eight")
                .setClass(RuntimeEnvironment.getApplication(), IntermediateJumpEmptyActivity.class);
        Activity jump = driver.start(share);
        Activity opened = driver.follow(driver.start(driver.nextStarted(jump)));
        assertEquals(MainSupportActivity.class, opened.getClass());
        PickUserFragment picker = ContactsTest.find(((FragmentActivity) opened).getSupportFragmentManager(), PickUserFragment.class);
        RecyclerView friends = picker.requireView().findViewById(R.id.contact_list_rv);
        assertTrue("the picker shows Bob", AppDriver.idleUntil(() -> ContactsTest.shows(ContactsTest.layOut(friends), "Bob")));
        ContactsTest.clickRow(friends, "Bob");
        picker.requireView().findViewById(R.id.ok_button).performClick();

        assertTrue("bob gets the text", AppDriver.idleUntil(() -> received.stream().anyMatch(info -> info.contains("See you at eight"))));
    }
}
