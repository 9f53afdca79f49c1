package com.zenrimex.cyvabex.ui.usercenter;

import android.os.Looper;

import java.time.Duration;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.cyvabex.databinding.FragmentNavUserCenterBinding;
import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.ui.settings.BlacklistNavFragment;
import com.zenrimex.cyvabex.ui.settings.PrivacyNavFragment;
import com.zenrimex.cyvabex.ui.settings.SettingsChatsNavFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import account.store.AppSettings;
import app.util2.DayNightUtils;
import reminder.StrangerReminderAction;
import start.AppDriver;
import start.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The user centre opens from home; a setting changed on its pages takes effect and is kept. */
@RunWith(AppTestRunner.class)
public class UserCenterSettingsTest {

    @Test
    public void userCentreSettingsAreChangedAndKept() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        home.findViewById(R.id.avatarView).performClick();
        afterASecond();
        UserCenterNavFragment centre = find(home.getSupportFragmentManager(), UserCenterNavFragment.class);
        FragmentNavUserCenterBinding centreViews = DataBindingUtil.getBinding(centre.requireView());

        // Settings, then its chats page: the enter key sends messages from now on
        centreViews.tvName.performClick();
        afterASecond();
        SettingNavFragment settings = find(home.getSupportFragmentManager(), SettingNavFragment.class);
        assertFalse(AppSettings.isEnterButtonToSendMessage());
        settings.<Preference>findPreference("settings_chats").performClick();
        afterASecond();
        SettingsChatsNavFragment chats = find(home.getSupportFragmentManager(), SettingsChatsNavFragment.class);
        TwoStatePreference enterSends = chats.findPreference("settings_enter_button");
        enterSends.performClick();
        assertTrue(AppSettings.isEnterButtonToSendMessage());
        home.onBackPressed();
        afterASecond();
        settings.<Preference>findPreference("settings_chats").performClick();
        afterASecond();
        chats = find(home.getSupportFragmentManager(), SettingsChatsNavFragment.class);
        assertTrue(chats.<TwoStatePreference>findPreference("settings_enter_button").isChecked());
        home.onBackPressed();
        afterASecond();
        home.onBackPressed();
        afterASecond();

        // Appearance: dark mode on is applied at once and kept for the next start
        centreViews = DataBindingUtil.getBinding(centre.requireView());
        centreViews.tabAppearance.performClick();
        afterASecond();
        JTAppearanceNavFragment appearance = find(home.getSupportFragmentManager(), JTAppearanceNavFragment.class);
        Preference darkMode = appearance.findPreference("appearance_dark_mode");
        assertTrue(darkMode.callChangeListener(home.getString(R.string.dark_mode_on)));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        DayNightUtils.applyDayNightMode();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void thePrivacyScreenOfTheStrangerTipOpensTheBlockList() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        MainSupportActivity home = (MainSupportActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        // What a tap on the block-strangers tip in the chat list does
        new StrangerReminderAction().start(home.getHomeFragment());
        afterASecond();
        find(home.getSupportFragmentManager(), PrivacyNavFragment.class).<Preference>findPreference("privacy_block_list").performClick();
        afterASecond();
        assertNotNull(find(home.getSupportFragmentManager(), BlacklistNavFragment.class));
    }

    @Test
    public void theLanguageRowNamesTheAppLanguageOverItsCountry() throws Exception {
        AppDriver driver = new AppDriver();
        AppDriver.signedUpElsewhere("alice", "secret1");
        FragmentActivity home = (FragmentActivity) driver.signIn(driver.follow(driver.launch()), "alice", "secret1");
        // The app's language is Spanish as spoken in the US, a country that the English option names
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("es-US"));
        home.findViewById(R.id.avatarView).performClick();
        afterASecond();
        UserCenterNavFragment centre = find(home.getSupportFragmentManager(), UserCenterNavFragment.class);
        ((FragmentNavUserCenterBinding) DataBindingUtil.getBinding(centre.requireView())).tvName.performClick();
        afterASecond();
        SettingNavFragment settings = find(home.getSupportFragmentManager(), SettingNavFragment.class);
        assertEquals(home.getString(R.string.languageSpanish), settings.findPreference("settings_language").getSummary().toString());
    }

    @After
    public void followSystemAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** A person's next tap comes a second later (the settings rows drop taps closer than that). */
    private static void afterASecond() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static <T> T find(FragmentManager manager, Class<T> type) {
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
