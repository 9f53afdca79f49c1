package app.consent;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.guide.JTFamilySignUpCreateOrJoinGuideSupportFragment;

import app.group2.GroupSync;
import app.message.MainRealmHolder;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;
import start.StartTest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Creating a family from the family app's sign-up guide: its name, the family id that the back end gives, then the family group. */
@RunWith(AppTestRunner.class)
@Config(manifest = AppTestRunner.FAMILY)
public class FamilySetupTest {

    @Test
    public void createFamilyGetsAnIdThenMakesTheFamilyGroup() throws Exception {
        System.setProperty("cyvabex.server", BackendServer.start().url());
        createFamily(new AppDriver(), "Alice");
        Realm realm = MainRealmHolder.obtainMainRealm();
        assertNotNull("the family group is mine", GroupSync.findSelfGroup(realm));
    }

    /** Signs up on the family app's welcome screen and creates a family from its sign-up guide; returns the family id. */
    public static String createFamily(AppDriver driver, String person) throws Exception {
        Activity setup = StartTest.signUp(driver, driver.follow(driver.launch()), person, "secret123");
        assertTrue("the family guide opens", AppDriver.idleUntil(() -> fragment(setup, JTFamilySignUpCreateOrJoinGuideSupportFragment.class) != null));
        fragment(setup, JTFamilySignUpCreateOrJoinGuideSupportFragment.class).requireView().findViewById(R.id.tvCreate).performClick();
        assertTrue("the family name screen opens", AppDriver.idleUntil(() -> fragment(setup, FamilyNameFragment.class) != null));
        FamilyNameFragment name = fragment(setup, FamilyNameFragment.class);
        ((EditText) name.requireView().findViewById(R.id.inputEdit)).setText("Smiths");
        name.requireView().findViewById(R.id.tvContinue).performClick();
        assertTrue("the family id screen opens", AppDriver.idleUntil(() -> fragment(setup, FamilyIdShowFragment.class) != null));
        String familyId = JTProfileManager.getInstance().getFamilyId();
        assertFalse(familyId.isEmpty());
        FamilyIdShowFragment idShow = fragment(setup, FamilyIdShowFragment.class);
        CharSequence shown = ((TextView) idShow.requireView().findViewById(R.id.titleText)).getText();
        assertTrue(shown.toString(), shown.toString().replaceAll("\\s", "").contains(familyId.replaceAll("\\s", "")));

        idShow.requireView().findViewById(R.id.tvContinue).performClick();
        assertTrue("the sign-up goes on", AppDriver.idleUntil(() -> setup.isFinishing() || fragment(setup, FamilyIdShowFragment.class) == null));
        return familyId;
    }

    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
