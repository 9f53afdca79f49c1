package start;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationBarView;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.tab.JTKidsTabCuteChatsSupportFragment;
import com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment;
import com.zenrimex.cyvabex.vip.VipPurchaseTest;

import account.store.AppSettings;
import app.util2.StoreChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * The kids app's start: signing in on its welcome screen goes through its theme and app icon guides to its home
 * screen, whose chats tab is the kids' chats. (A class of its own: the app's kids and family flags are process-wide.)
 * Its VIP page's Next on the Premium plan opens the purchase page.
 */
@RunWith(AppTestRunner.class)
@Config(manifest = AppTestRunner.KIDS)
public class KidsStartTest {

    @Test
    public void continueWithYourAccountShowsTheFamilyPlansPage() throws Exception {
        StartTest.continueShowsTheFamilyPlans();
    }

    @Test
    public void signInGoesThroughTheGuidesToTheKidsChats() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("kim", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "kim", "secret1");
        assertTrue(StoreChannel.isKidsMode());
        ((NavigationBarView) home.findViewById(R.id.navigationBar)).setSelectedItemId(R.id.defaultTab);
        AppDriver.idle();
        Fragment chats = StartTest.find(home.getSupportFragmentManager(), JTKidsTabCuteChatsSupportFragment.class);
        assertTrue("the kids' chats show", chats != null && chats.isVisible());
    }

    /** On a fresh device (its app icon guide yet to show, which an earlier test's sign-in took). */
    @Test
    public void theVipPagesNextOnThePremiumPlanOpensThePurchasePage() throws Exception {
        AppSettings.remove("key_app_icon_guide_version");
        VipPurchaseSupportFragment purchase = VipPurchaseTest.openPurchasePage();
        assertTrue("the Premium purchase page opens", purchase != null && purchase.isVisible()
                && purchase.getPlan() instanceof VipPurchaseSupportFragment.PremiumVipPlan);
    }
}
