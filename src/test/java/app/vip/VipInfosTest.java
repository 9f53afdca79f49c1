package app.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.http.model.GetVipInfosResponse;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment;
import com.zenrimex.cyvabex.vip.VipPurchaseTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import account.store.AppSettings;
import app.kids.UserTypeUtils;
import app.system.MtcDelegate;
import jd.TimestampSync;
import json.JsonParser;
import start.AppTestRunner;

/**
 * The plans that the server's VIP infos name (by their plan type) become the profile's VIP
 * states, each active while its due time is after the server's time.
 */
@RunWith(AppTestRunner.class)
public class VipInfosTest {

    private static String info(String type, boolean vip, long expireTime) {
        return "{\"isVip\":" + vip + ",\"expireTime\":" + expireTime + ",\"vipType\":\"" + type + "\"}";
    }

    @After
    public void signOut() {
        AppSettings.saveLogin("", "");
    }

    @Test
    public void eachPlanTypeSetsItsOwnStateAndADueInThePastIsNotActive() {
        MtcDelegate.setLoginedUser("phone)+15550100009", "u-vip");
        long now = TimestampSync.INSTANCE.getServerTime2();
        String json = "{\"result\":1,\"data\":{\"vipInfos\":[" + info("premium", true, now + 86_400_000L) + ","
                + info("plus", true, now - 1_000L) + "," + info("education", false, now + 86_400_000L) + ","
                + info("kidsPremium", true, now + 86_400_000L) + "," + info("gold", true, now + 86_400_000L) + "]}}";
        GetVipInfosResponse response = JsonParser.fromJson(json, GetVipInfosResponse.class);

        VipSyncTasks.applyVipInfos(response.getData().getVipInfos());

        assertTrue(PremiumVipState.isActive());
        assertEquals(now + 86_400_000L, JTProfileManager.getInstance().getPremiumDue());
        assertFalse(PlusVipState.isActive());
        assertEquals(now - 1_000L, JTProfileManager.getInstance().getPlusDue());
        assertFalse(EducationVipState.isActive());
        assertEquals(now + 86_400_000L, JTProfileManager.getInstance().getEducationDue());
        // This is not the kids build: its plan is not stored.
        assertFalse(UserTypeUtils.isOldUser());
    }

    @Test
    public void thePurchasePageOfAStoreWithNoProductsOffersNoPlan() throws Exception {
        VipPurchaseSupportFragment purchase = VipPurchaseTest.openPurchasePage();
        assertTrue(purchase.isVisible());
        TextView yearly = purchase.requireView().findViewById(R.id.tvYearlyPrice);
        assertFalse(yearly.getText().toString().contains("$"));
        assertFalse(purchase.requireView().findViewById(R.id.switchAutoRenew).isShown());
    }
}
