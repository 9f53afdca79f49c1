package com.zenrimex.cyvabex.calllog;

import android.os.Bundle;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.BaseFragmentTest;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.model.Person;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import account.store.AppSettings;
import app.group2.RoKidsParentControl;
import app.message.MainRealmHolder;
import io.realm.Realm;
import ixvavik.FamilyKidsParentControlFragment;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A kid's request to the parent counts as unread on the kid's friend row until the parent reads it; the parental control
 * list drops a deleted request without redrawing the others, also when its view is made again.
 */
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
        realm.close();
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

    @Test
    public void aDeletedRequestRedrawsNoOtherRow() throws InterruptedException {
        RecyclerView list = open().requireView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<Integer> redrawn = new ArrayList<>();
        List<Integer> removed = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                redrawn.add(positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });

        realm.executeTransaction(r -> r.where(CallLog.class).equalTo("logId", 2).findFirst().deleteFromRealm());
        waitFor(() -> !removed.isEmpty());

        assertEquals(new ArrayList<Integer>(), redrawn);
    }

    @Test
    public void aListShownAgainDropsADeletedRequest() throws InterruptedException {
        FamilyKidsParentControlFragment control = open();
        control.getParentFragmentManager().beginTransaction().detach(control).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        control.getParentFragmentManager().beginTransaction().attach(control).commitNow();
        RecyclerView list = control.requireView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        List<Integer> removed = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removed.add(positionStart);
            }
        });

        realm.executeTransaction(r -> r.where(CallLog.class).equalTo("logId", 2).findFirst().deleteFromRealm());
        waitFor(() -> !removed.isEmpty());
    }

    /** Two requests from the kid, then the parent's list of them. */
    private FamilyKidsParentControlFragment open() {
        realm.executeTransaction(r -> {
            for (int id = 1; id <= 2; id++) {
                CallLog log = new CallLog();
                log.logId = id;
                log.setUid(KID);
                log.setType("kidsParentControl");
                log.setTimestamp(id);
                RoKidsParentControl request = new RoKidsParentControl();
                request.setImdnId("ask-" + id);
                request.setFrom("Logout");
                log.setAttachment(request);
                r.copyToRealm(log);
            }
        });
        BaseFragmentTest.Host host = Robolectric.buildActivity(BaseFragmentTest.Host.class).setup().get();
        FamilyKidsParentControlFragment control = new FamilyKidsParentControlFragment();
        Bundle args = new Bundle();
        args.putString("key_uid", KID);
        control.setArguments(args);
        int container = ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0).getId();
        host.getSupportDelegate().loadRootFragment(container, control);
        shadowOf(Looper.getMainLooper()).idle();
        return control;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private int unread() {
        ServerFriend kid = realm.where(ServerFriend.class).equalTo("uid", KID).greaterThan("kidsParentControlUnreadCount", 0).findFirst();
        return kid == null ? 0 : kid.getQuota();
    }
}
