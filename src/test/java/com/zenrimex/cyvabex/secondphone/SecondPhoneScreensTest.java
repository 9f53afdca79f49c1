package com.zenrimex.cyvabex.secondphone;

import android.Manifest;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.ui.CallHelper;
import com.zenrimex.cyvabex.call.CallScreenTest;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.OutCallConversation;
import app.message.RealmHelper;
import io.realm.Realm;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.view.CallIncomingSlideView;
import java.util.List;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import androidx.navigation.fragment.NavHostFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUe;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zenrimex.cyvabex.HandleUriActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import app.secondphone.SecondPhoneMeFragment;
import app.secondphone.SecondPhoneNavHostSupportFragment;
import app.util2.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The second-phone screens after a sign-in: the numbers that the back end holds for the account. */
@RunWith(AppTestRunner.class)
public class SecondPhoneScreensTest {

    @Test
    public void meTabShowsTheNumberTheBackEndHolds() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        server.holdSecondPhone(MtcCloud.get().uidOf("username", "alice"), "+12025550123", "US",
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");

        NavigationUtils.launchMainFragment(home, SecondPhoneNavHostSupportFragment.class, null);
        Activity main = driver.start(driver.nextStarted(home));
        SecondPhoneMainNavFragment screen = find(((FragmentActivity) main).getSupportFragmentManager(), SecondPhoneMainNavFragment.class);
        assertNotNull("the second-phone screen shows", screen);
        ViewPager2 pager = find(screen.requireView(), ViewPager2.class);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull("the recents tab shows", find(screen.getChildFragmentManager(), SecondPhoneRecentsFragment.class));

        pager.setCurrentItem(2, false);
        AppDriver.idle();
        SecondPhoneMeFragment me = find(screen.getChildFragmentManager(), SecondPhoneMeFragment.class);
        CharSequence number = ((TextView) me.requireView().findViewById(R.id.labelOne)).getText();
        assertTrue(number.toString(), number.toString().replaceAll("[^0-9]", "").endsWith("2025550123"));
    }

    @Test
    public void theCallerIdPickShowsOnTheMeCard() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
        AppDriver driver = new AppDriver();
        // An account signed up elsewhere with its own phone number as well as its username.
        MtcUe.Mtc_UeCreate2(0, "[{\"MtcUeRelationTypeKey\":\"username\",\"MtcUeRelationIdKey\":\"gina\"},"
                + "{\"MtcUeRelationTypeKey\":\"phone\",\"MtcUeRelationIdKey\":\"+12025550100\"}]", "secret1", false, "[]");
        server.holdSecondPhone(MtcCloud.get().uidOf("username", "gina"), "+12025550124", "US",
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        Activity home = driver.signIn(driver.follow(driver.launch()), "gina", "secret1");
        NavigationUtils.launchMainFragment(home, SecondPhoneNavHostSupportFragment.class, null);
        FragmentActivity main = (FragmentActivity) driver.start(driver.nextStarted(home));
        SecondPhoneMainNavFragment screen = find(main.getSupportFragmentManager(), SecondPhoneMainNavFragment.class);
        find(screen.requireView(), ViewPager2.class).setCurrentItem(2, false);
        AppDriver.idle();
        SecondPhoneMeFragment me = find(screen.getChildFragmentManager(), SecondPhoneMeFragment.class);
        assertTrue("the own number shows first", digits(me.requireView().findViewById(R.id.badgeText)).endsWith("2025550100"));

        me.requireView().findViewById(R.id.cvHeader).performClick();
        AppDriver.idle();
        SecondPhoneCallerIdNavFragment callerId = find(main.getSupportFragmentManager(), SecondPhoneCallerIdNavFragment.class);
        assertNotNull("the caller ID opens", callerId);
        RecyclerView rows = callerId.requireView().findViewById(R.id.recyclerView);
        View second = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView number = rows.getChildAt(i).findViewById(R.id.rbNumber);
            if (number != null && digits(number).endsWith("2025550124")) {
                second = rows.getChildAt(i);
            }
        }
        assertNotNull("the second number is a choice", second);
        second.performClick();
        AppDriver.idle();

        assertEquals("back on the Me card", 2, find(screen.requireView(), ViewPager2.class).getCurrentItem());
        me = find(screen.getChildFragmentManager(), SecondPhoneMeFragment.class);
        assertTrue("the card shows the picked number", digits(me.requireView().findViewById(R.id.badgeText)).endsWith("2025550124"));
    }

    private static String digits(TextView view) {
        return view.getText().toString().replaceAll("[^0-9]", "");
    }

    @Test
    public void buyingANumberUnpaidGrantsNone() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        Activity main = openSecondPhone("bob");
        SecondPhoneMainNavFragment screen = find(((FragmentActivity) main).getSupportFragmentManager(), SecondPhoneMainNavFragment.class);
        CountryManager.Country us = new CountryManager.Country();
        us.countryCode = "US";
        us.flagResId = CountryManager.getFlagResId(main, "US");
        Bundle args = new Bundle();
        args.putParcelable("arg_country", us);
        NavHostFragment.findNavController(screen).navigate(R.id.second_phone_intro, args);
        AppDriver.idle();
        SecondPhonePurchaseNumberNavFragment purchase = find(((FragmentActivity) main).getSupportFragmentManager(), SecondPhonePurchaseNumberNavFragment.class);
        TextView number = purchase.requireView().findViewById(R.id.tvNumber);
        assertTrue("a number on sale shows", AppDriver.idleUntil(() -> number.isShown() && number.getText().length() > 0));
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        assertTrue("a US number: " + number.getText(), util.isValidNumberForRegion(util.parse(number.getText().toString(), "US"), "US"));

        View buy = purchase.requireView().findViewById(R.id.plbContinue);
        buy.performClick();
        String failed = main.getString(R.string.payment_failed);
        assertTrue("the store answers unpaid", AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null
                && failed.contentEquals(((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText())));
        assertTrue(JTProfileManager.getInstance().getSecondPhoneList().isEmpty());
        assertEquals(R.id.second_phone_intro, NavHostFragment.findNavController(purchase).getCurrentDestination().getId());
    }

    @Test
    public void theNumberLinkOpensThePurchasePageForAUserWithoutANumber() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("carol", "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), "carol", "secret1");
        shadowOf(home).clearNextStartedActivities();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://messenger.example/app/pay/justalknumber"))
                .setClass(home, HandleUriActivity.class);
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, driver.nextStarted(driver.start(link)));
        pickCountry(driver, home, "United States");
        FragmentActivity page = (FragmentActivity) driver.start(driver.nextStarted(home));

        SecondPhonePurchaseNumberNavFragment purchase = find(page.getSupportFragmentManager(), SecondPhonePurchaseNumberNavFragment.class);
        assertNotNull("the purchase page shows", purchase);
        TextView number = purchase.requireView().findViewById(R.id.tvNumber);
        assertTrue("a number on sale shows", AppDriver.idleUntil(() -> number.isShown() && number.getText().length() > 0));
    }

    @Test
    public void recentsListOnlyTheCallsThroughTheSecondNumber() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("dave", "secret1");
        AppDriver.signedUpElsewhere("erin", "pw-erin");
        MtcCloud.Client erinPhone = MtcCloud.newClient("erin-phone", (name, cookie, info) -> { });
        erinPhone.login("username", "erin", "pw-erin");
        server.holdSecondPhone(MtcCloud.get().uidOf("username", "dave"), "+12025550123", "US",
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        Activity home = driver.signIn(driver.follow(driver.launch()), "dave", "secret1");
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        String dave = MtcCloud.get().uidOf("username", "dave");
        MtcCloud.actAs(erinPhone, () -> MtcCall.Mtc_Call(dave, false, "{\"call_type_key\":2}"));
        Intent[] opened = new Intent[1];
        assertTrue(AppDriver.idleUntil(() -> (opened[0] = CallScreenTest.callScreen(driver, home)) != null));
        FragmentActivity ringing = (FragmentActivity) driver.start(opened[0]);
        CallIncomingSlideView slide = ringing.findViewById(R.id.slide_view);
        CallScreenTest.slide(slide.cancelBtn, -slide.getWidth());
        assertTrue("an ordinary call is declined", AppDriver.idleUntil(ringing::isFinishing));

        // The number is called from the second number, as a recents row's call button does.
        CallHelper.Companion.startCall(home, Person.fromNumber(null, "+12025550188", "zed").setNumber("+12025550188"),
                "secondphone", "recents", "toPhone", "+12025550123");
        driver.start(driver.nextStarted(home));
        assertTrue(AppDriver.idleUntil(() -> {
            try (Realm realm = RealmHelper.getRealm()) {
                return realm.where(CallLog.class).equalTo("type", "MinCall").count() == 1;
            }
        }));

        shadowOf(home).clearNextStartedActivities();
        shadowOf(home.getApplication()).clearNextStartedActivities();
        NavigationUtils.launchMainFragment(home, SecondPhoneNavHostSupportFragment.class, null);
        Activity main = driver.start(driver.nextStarted(home));
        SecondPhoneRecentsFragment recents = find(((FragmentActivity) main).getSupportFragmentManager(), SecondPhoneRecentsFragment.class);
        List<?> rows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) recents.requireView().findViewById(R.id.recyclerView)).getAdapter()).getData();
        assertTrue(AppDriver.idleUntil(() -> !rows.isEmpty()));
        assertEquals("only the call through the second number is among the recents", 1, rows.size());
    }

    @Test
    public void deletingARecentsRowDeletesThatRowThoughACallCameInMeanwhile() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("gus", "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), "gus", "secret1");
        missedCall("+12025550188", 1000);
        NavigationUtils.launchMainFragment(home, SecondPhoneNavHostSupportFragment.class, null);
        Activity main = driver.start(driver.nextStarted(home));
        SecondPhoneRecentsFragment recents = find(((FragmentActivity) main).getSupportFragmentManager(), SecondPhoneRecentsFragment.class);
        RecyclerView list = recents.requireView().findViewById(R.id.recyclerView);
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        assertTrue(AppDriver.idleUntil(() -> rows.size() == 1 && list.getChildCount() > 1));

        // A long press on zed's row, Delete in its menu; a new call comes in while the confirm dialog is open.
        View row = list.getChildAt(1);
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.performLongClick();
        AppDriver.idle();
        ListView menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        AppDriver.idle();
        missedCall("+12025550177", 2000);
        assertTrue(AppDriver.idleUntil(() -> rows.size() == 2));
        find(((FragmentActivity) main).getSupportFragmentManager(), app.dialog.ConfirmDialogFragment.class).requireView().findViewById(R.id.dialogConfirm).performClick();
        assertTrue(AppDriver.idleUntil(() -> rows.size() == 1));
        assertEquals("+12025550177", ((OutCallConversation) rows.get(0)).getUid());
    }

    private static void missedCall(String number, long timestamp) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.executeTransaction(r -> {
                OutCallConversation row = r.createObject(OutCallConversation.class);
                row.uid = number;
                row.name = number;
                row.timestamp = timestamp;
            });
        }
    }

    /** On the country list that the activity opens for its result: searches the name, taps the first row and hands the pick back. */
    static void pickCountry(AppDriver driver, Activity from, String name) throws Exception {
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        assertTrue("the country list opens", AppDriver.idleUntil(() ->
                (opened[0] = shadowOf(from).getNextStartedActivityForResult()) != null && opened[0].requestCode >= 0));
        ShadowActivity.IntentForResult list = opened[0];
        Activity countries = driver.start(list.intent);
        ((SearchView) countries.findViewById(R.id.searchView)).setQuery(name, false);
        AppDriver.idle();
        ((ListView) countries.findViewById(R.id.pinnedListView)).getChildAt(0).findViewById(R.id.Sa).performClick();
        shadowOf(from).receiveResult(list.intent, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        AppDriver.idle();
    }

    @Test
    public void messagesListEachSendersSmsToTheSecondNumber() throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("fay", "secret1");
        server.holdSecondPhone(MtcCloud.get().uidOf("username", "fay"), "+12025550123", "US",
                System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        assertTrue(server.receiveSms("+12025550188", "+12025550123", "see you at noon"));
        Activity home = driver.signIn(driver.follow(driver.launch()), "fay", "secret1");
        assertTrue(server.receiveSms("+442071838750", "+12025550123", "call me back"));

        NavigationUtils.launchMainFragment(home, SecondPhoneNavHostSupportFragment.class, null);
        Activity main = driver.start(driver.nextStarted(home));
        SecondPhoneMainNavFragment screen = find(((FragmentActivity) main).getSupportFragmentManager(), SecondPhoneMainNavFragment.class);
        find(screen.requireView(), ViewPager2.class).setCurrentItem(1, false);
        AppDriver.idle();
        SecondPhoneSmsFragment sms = find(screen.getChildFragmentManager(), SecondPhoneSmsFragment.class);
        List<?> rows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) sms.requireView().findViewById(R.id.recyclerView)).getAdapter()).getData();
        assertTrue(AppDriver.idleUntil(() -> rows.size() == 2));
        List<String> shown = new java.util.ArrayList<>();
        for (Object row : rows) {
            shown.add(((app.calllog2.SmsConversation) row).getUid() + ": " + ((app.calllog2.SmsConversation) row).getContent());
        }
        assertEquals(List.of("+442071838750: call me back", "+12025550188: see you at noon"), shown);
    }

    private static Activity openSecondPhone(String name) throws Exception {
        BackendServer server = BackendServer.start();
        System.setProperty("cyvabex.server", server.url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere(name, "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), name, "secret1");
        NavigationUtils.launchMainFragment(home, SecondPhoneNavHostSupportFragment.class, null);
        return driver.start(driver.nextStarted(home));
    }

    static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
