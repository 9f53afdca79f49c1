package com.zenrimex.cyvabex.ui.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.settings.EnvironmentActivity;
import com.zenrimex.cyvabex.settings.theme.ThemeListFragment;
import com.zenrimex.cyvabex.settings.theme.ThemePreviewSupportFragment;
import com.zenrimex.cyvabex.MainSupportActivity;
import task.queue.ThemeManager;
import task.queue.ThemeStyle;

import java.time.Duration;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.cyvabex.databinding.FragmentNavUserCenterBinding;
import com.zenrimex.cyvabex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

/**
 * From the user centre: the theme list opens on this 320dp screen, a theme is previewed and applied;
 * the about page opens the version screen.
 */
@RunWith(AppTestRunner.class)
public class ThemeAndVersionTest {

    @Test
    public void aThemeIsPreviewedAndAppliedAndTheVersionScreenOpens() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        home.findViewById(R.id.avatarView).performClick();
        afterASecond();
        UserCenterNavFragment centre = find(home.getSupportFragmentManager(), UserCenterNavFragment.class);
        FragmentNavUserCenterBinding centreViews = DataBindingUtil.getBinding(centre.requireView());

        // Appearance, theme: the list shows its groups of tiles on this 320dp screen; a tile opens its preview
        centreViews.tabAppearance.performClick();
        afterASecond();
        find(home.getSupportFragmentManager(), JTAppearanceNavFragment.class).findPreference("appearance_theme").performClick();
        afterASecond();
        RecyclerView groups = find(home.getSupportFragmentManager(), ThemeListFragment.class).requireView().findViewById(R.id.recycler);
        RecyclerView localThemes = (RecyclerView) groups.getChildAt(groups.getChildCount() - 1).findViewById(R.id.rv_theme_list);
        assertTrue(localThemes.getChildCount() > 1);
        localThemes.getChildAt(1).performClick();
        FragmentActivity preview = (FragmentActivity) driver.start(driver.nextStarted(home));
        afterASecond();
        ThemePreviewSupportFragment previewed = find(preview.getSupportFragmentManager(), ThemePreviewSupportFragment.class);
        RecyclerView previewThemes = previewed.requireView().findViewById(R.id.recyclerView);
        assertTrue(previewThemes.getChildCount() > 0);
        int chosen = ((ThemeStyle) ((BaseQuickAdapter<?, ?>) localThemes.getAdapter()).getItem(1)).getType();
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        afterASecond();
        assertEquals(chosen, ThemeManager.getInstance().loadTheme(preview).getType());
        Intent restart = driver.nextStarted(preview);
        assertEquals(MainSupportActivity.class.getName(), restart.getComponent().getClassName());

        // The home screen that the new theme restarts: settings, about; three taps on the version open the version screen
        home = (FragmentActivity) driver.start(restart);
        home.findViewById(R.id.avatarView).performClick();
        afterASecond();
        centre = find(home.getSupportFragmentManager(), UserCenterNavFragment.class);
        centreViews = DataBindingUtil.getBinding(centre.requireView());
        centreViews.tvName.performClick();
        afterASecond();
        find(home.getSupportFragmentManager(), SettingNavFragment.class).findPreference("me_about").performClick();
        afterASecond();
        View version = home.findViewById(R.id.tvAboutVersion);
        for (int i = 0; i < 3; i++) {
            version.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        AppDriver.idle();
        FragmentActivity versionScreen = (FragmentActivity) driver.start(driver.nextStarted(home));
        afterASecond();
        PreferenceFragmentCompat versions = (PreferenceFragmentCompat) versionScreen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(versions.findPreference("version_appname").getSummary().toString().startsWith("1.0 (00001)"));

        // Advanced settings: SRTP's third entry encrypts RTP and RTCP, the resolution mode is the picked index;
        // on Environment, the type is picked from its list
        versions.findPreference("version_advanced").performClick();
        FragmentActivity advancedScreen = (FragmentActivity) driver.start(driver.nextStarted(versionScreen));
        afterASecond();
        PreferenceFragmentCompat advanced = (PreferenceFragmentCompat) advancedScreen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        ListPreference srtp = pick(advanced, "version_advanced_srtp", 2);
        assertEquals(1, MtcCallDb.Mtc_CallDbGetSrtpCryptoType());
        assertTrue(MtcCallDb.Mtc_CallDbGetSrtpEncryptRtcp());
        assertEquals(srtp.getEntries()[2], srtp.getSummary());
        pick(advanced, "version_advanced_resolution_control_mode", 1);
        assertEquals(1, MtcCallDb.Mtc_CallDbGetResolutionControlMode());
        advanced.findPreference("version_advanced_environment").performClick();
        FragmentActivity environmentScreen = (FragmentActivity) driver.start(driver.nextStarted(advancedScreen));
        afterASecond();
        PreferenceFragmentCompat environment = (PreferenceFragmentCompat) environmentScreen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        assertEquals("Lab", pick(environment, "environment_type", 2).getSummary());
        assertEquals(2, EnvironmentActivity.EnvironmentFragment.getEnvironmentIndex(environmentScreen));
    }

    @Test
    public void aFixedBitrateThatIsNoNumberIsNotKept() throws Exception {
        FragmentActivity advancedScreen = (FragmentActivity) new AppDriver().start(new Intent(RuntimeEnvironment.getApplication(), AdvancedSettingsActivity.class));
        afterASecond();
        PreferenceFragmentCompat advanced = (PreferenceFragmentCompat) advancedScreen.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        EditTextPreference bitrate = advanced.findPreference("version_advanced_video_fix_bitrate");
        bitrate.performClick();
        afterASecond();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) advanced.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG")).requireDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("fast");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        afterASecond();
        assertNotEquals("fast", bitrate.getText());
    }

    /** Taps a list row and picks the entry at the given place in the dialog that it opens. */
    private static ListPreference pick(PreferenceFragmentCompat page, String key, int entry) {
        ListPreference row = page.findPreference(key);
        row.performClick();
        afterASecond();
        DialogFragment dialog = (DialogFragment) page.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((AlertDialog) dialog.requireDialog()).getListView().performItemClick(null, entry, 0);
        afterASecond();
        return row;
    }

    private static void afterASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T> T find(androidx.fragment.app.FragmentManager manager, Class<T> type) {
        return UserCenterSettingsTest.find(manager, type);
    }
}
