package start;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationBarView;

import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.TabSupportFragment;
import com.zenrimex.cyvabex.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: a fresh start shows the welcome screen; signing in there leads to the home screen, each of whose tabs opens. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void freshStartWelcomesThenSignInOpensHomeTabs() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");

        Activity welcome = driver.follow(driver.launch());
        assertEquals(LaunchActivity.class, welcome.getClass());
        CharSequence terms = ((TextView) welcome.findViewById(R.id.tv_terms_desc)).getText();
        assertTrue(terms.toString(), terms.toString().contains("Privacy Policy"));

        Activity home = driver.signIn(welcome, "alice", "secret1");
        assertEquals(MainSupportActivity.class, home.getClass());

        openEachTab(home);
    }

    /** Taps each tab of the home screen; each shows its screen. */
    static void openEachTab(Activity home) throws Exception {
        NavigationBarView tabs = home.findViewById(R.id.navigationBar);
        Menu menu = tabs.getMenu();
        assertTrue(menu.size() >= 3);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            tabs.setSelectedItemId(item.getItemId());
            AppDriver.idle();
            Class<?> screen = TabSupportFragment.getFragmentClass(home, item.getItemId());
            Fragment shown = find(((FragmentActivity) home).getSupportFragmentManager(), screen);
            assertTrue(item.getTitle() + " shows " + screen.getSimpleName(), shown != null && shown.isVisible());
        }
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
