package com.zenrimex.cyvabex.calllog;

import android.os.Looper;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import account.store.AppSettings;
import app.message.MainRealmHolder;
import io.realm.Realm;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A kid's request to the parent counts as unread on the kid's friend row until the parent reads it. */
@RunWith(AppTestRunner.class)
public class KidsParentControlTest {

    private static final String KID = "9999_kid";

    private Realm realm;

    @Before
    public void signIn() {
        AppSettings.saveLogin("ann", "9999_me");
        realm = MainRealmHolder.obtainMainRealm();
    }

    @After
    public void signOut() {
        realm.executeTransaction(Realm::deleteAll);
        MainRealmHolder.realm = null;
    }

    @Test
    public void aRequestIsUnreadUntilRead() throws InterruptedException {
        CallLog request = CallLog.create(Person.create(null, KID, "kim"), "kidsParentControl", "");
        JTKidsParentControlManager.INSTANCE.saveKidsParentControlLog(realm, request);
        JTKidsParentControlManager.INSTANCE.saveKidsParentControlLog(realm, request);
        assertEquals(2, unread());

        JTKidsParentControlManager.INSTANCE.clearUnreadCount(KID);
        for (int i = 0; i < 500 && unread() != 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, unread());
    }

    private int unread() {
        ServerFriend kid = realm.where(ServerFriend.class).equalTo("uid", KID).greaterThan("kidsParentControlUnreadCount", 0).findFirst();
        return kid == null ? 0 : kid.getQuota();
    }
}
