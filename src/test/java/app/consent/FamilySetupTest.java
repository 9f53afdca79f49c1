package app.consent;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.JTFamilyCreateNewFamilySupportActivity;

import app.group2.GroupSync;
import app.message.MainRealmHolder;
import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.backend.BackendServer;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a family: its name, the family id that the back end gives, then the family group. */
@RunWith(AppTestRunner.class)
public class FamilySetupTest {

    @Test
    public void createFamilyGetsAnIdThenMakesTheFamilyGroup() throws Exception {
        System.setProperty("cyvabex.server", BackendServer.start().url());
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        Activity home = driver.signIn(driver.follow(driver.launch()), "alice", "secret1");

        Activity setup = driver.start(new Intent(home, JTFamilyCreateNewFamilySupportActivity.class));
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
        assertTrue("the setup ends", AppDriver.idleUntil(setup::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        Realm realm = MainRealmHolder.obtainMainRealm();
        assertNotNull("the family group is mine", GroupSync.findSelfGroup(realm));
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
