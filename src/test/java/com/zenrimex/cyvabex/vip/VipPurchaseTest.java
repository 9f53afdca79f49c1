package com.zenrimex.cyvabex.vip;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.StandInStore;
import com.google.android.material.tabs.TabLayout;
import com.cyvabex.databinding.FragmentNavUserCenterBinding;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.vip.VipGate;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The membership card opens the VIP screens with the store's plans; the unpaid store sells no VIP. */
@RunWith(AppTestRunner.class)
public class VipPurchaseTest {

    /** A device with the store app, whose store sells the premium plans (the app keeps the plans it reads first). */
    @Before
    public void stockTheStore() throws Exception {
        StandInStore.reset();
        subscription("premium_sub_12", 29_990_000L);
        subscription("premium_sub_1", 4_990_000L);
        oneTime("premium_inapp_12", 39_990_000L);
        oneTime("premium_inapp_1", 5_990_000L);
    }

    @Test
    public void membershipShowsThePlansAndAnUnpaidStoreLeavesNoVip() throws Exception {
        VipPurchaseSupportFragment purchase = openPurchasePage();
        FragmentActivity vip = purchase.requireActivity();
        assertTrue(purchase.isVisible());
        assertTrue(text(purchase, R.id.tvYearlyPrice).contains("$29.99"));
        purchase.requireView().findViewById(R.id.switchAutoRenew).performClick();
        assertTrue(text(purchase, R.id.tvYearlyPrice).contains("$39.99"));
        assertTrue(text(purchase, R.id.tvMonthlyPrice).contains("$5.99"));

        purchase.requireView().findViewById(R.id.flSubscribe).performClick();
        assertTrue(AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null));
        TextView told = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals(vip.getString(R.string.vip_purchase_failed), told.getText().toString());
        assertNotEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
        assertFalse(VipGate.isVip());
    }

    @Test
    public void aBenefitRowShowsItsDetail() throws Exception {
        rowShowsItsDetail(R.string.adFreeTitle);
    }

    /** On the benefits page a person picks the Family tab and turns the phone: the rebuilt page keeps that tab selected. */
    @Test
    public void aChosenPlanTabStaysSelectedWhenThePageIsRebuilt() throws Exception {
        ActivityController<JTVipPurchaseSupportActivity> vip = Robolectric.buildActivity(JTVipPurchaseSupportActivity.class,
                openBenefitsPage().requireActivity().getIntent()).setup();
        AppDriver.idle();
        ((TabLayout) vip.get().findViewById(R.id.tlMultiVip)).getTabAt(1).view.performClick();
        vip.recreate();
        AppDriver.idle();
        TabLayout tabs = vip.get().findViewById(R.id.tlMultiVip);
        assertTrue("the Family tab shows selected", tabs.getTabAt(1).view.isSelected());
        assertFalse("the Premium tab shows unselected", tabs.getTabAt(0).view.isSelected());
    }

    /** Signs in, taps the membership card, then the benefits page's row of that title: the row's detail shows. */
    public static void rowShowsItsDetail(int title) throws Exception {
        VipBenefitsFragment benefits = openBenefitsPage();
        String row = benefits.getString(title);
        ViewGroup sections = benefits.requireView().findViewById(R.id.llBenefits);
        for (int i = 0; i < sections.getChildCount(); i++) {
            ViewGroup section = (ViewGroup) sections.getChildAt(i);
            for (int j = 1; j < section.getChildCount(); j++) {
                if (row.equals(text(section.getChildAt(j), R.id.tv_benefit_title))) {
                    section.getChildAt(j).performClick();
                }
            }
        }
        AppDriver.idle();
        BenefitDetailDialogFragment detail = find(benefits.getChildFragmentManager(), BenefitDetailDialogFragment.class);
        assertTrue("the " + row + " detail shows", detail != null && detail.isVisible() && row.equals(text(detail.requireView(), R.id.tv_title)));
    }

    /** On a device with the store app: signs in, taps the membership card, then the benefits page's next card. */
    public static VipPurchaseSupportFragment openPurchasePage() throws Exception {
        VipBenefitsFragment benefits = openBenefitsPage();
        benefits.requireView().findViewById(R.id.cvNext).performClick();
        AppDriver.idle();
        return find(benefits.requireActivity().getSupportFragmentManager(), VipPurchaseSupportFragment.class);
    }

    /** On a device with the store app: signs in and taps the membership card. */
    private static VipBenefitsFragment openBenefitsPage() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        home.findViewById(R.id.avatarView).performClick();
        AppDriver.idle();
        UserCenterNavFragment centre = find(home.getSupportFragmentManager(), UserCenterNavFragment.class);
        FragmentNavUserCenterBinding centreViews = DataBindingUtil.getBinding(centre.requireView());
        centreViews.cvMembership.performClick();
        AppDriver.idle();

        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        FragmentActivity vip = (FragmentActivity) driver.start(opened.intent);
        return find(vip.getSupportFragmentManager(), VipBenefitsFragment.class);
    }

    @After
    public void emptyTheStore() {
        StandInStore.reset();
    }

    private static String text(Fragment fragment, int id) {
        return text(fragment.requireView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void oneTime(String id, long micros) throws Exception {
        StandInStore.addProduct(new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"inapp\","
                + "\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"$" + micros / 1e6 + "\",\"priceAmountMicros\":" + micros
                + ",\"priceCurrencyCode\":\"USD\"}}"));
    }

    private static void subscription(String id, long micros) throws Exception {
        StandInStore.addProduct(new ProductDetails("{\"productId\":\"" + id + "\",\"type\":\"subs\","
                + "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"t\",\"pricingPhases\":[{\"formattedPrice\":\"$" + micros / 1e6
                + "\",\"priceAmountMicros\":" + micros + ",\"priceCurrencyCode\":\"USD\",\"recurrenceMode\":1}]}]}"));
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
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
}
