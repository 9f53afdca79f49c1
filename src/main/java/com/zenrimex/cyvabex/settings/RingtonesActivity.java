/*
 * Lets the user pick a call ringtone and a message ringtone on two tabs, then applies both on
 * save. onThemeReady builds one RingtonePickerFragment per type, marked by the
 * "extra_ringtone_type" argument, and hands them to the pager. The pickers report each choice
 * through setRingtone, which stores it in callRingtone or messageRingtone. The save menu item is
 * enabled only while at least one of these is set. saveRingtones applies them through
 * RingtonePlayer and finishes, or opens the benefit guide when VipGate refuses one. Analytics
 * events record each pick, each saved choice and each unsaved choice left on back.
 */
package com.zenrimex.cyvabex.settings;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.helpers.ProHelper;

import app.audio2.RingtonePlayer;

import java.util.ArrayList;
import java.util.List;

import app.vip.BenefitGuideLauncher;
import app.vip.ResultCode;
import app.vip.VipGate;

import app.ringtone.Ringtone;
import app.ringtone.RingtonePickerFragment;

import res.R;

import app.analytics.events.PayTracker;
import app.analytics.events.RingtoneEvents;

import app.util2.LogUtil;

public class RingtonesActivity extends BaseActivity {
    /**
     * Type codes passed to the pickers and to RingtonePlayer; callRingtoneType has no initializer,
     * so it starts at the int default 0, and messageRingtoneType is 1.
     */
    public static int messageRingtoneType = 1;
    public static int callRingtoneType;

    /**
     * The current call ringtone is modified by current activity.
     */
    public Ringtone callRingtone;

    /**
     * The current message ringtone is modified by current activity.
     */
    public Ringtone messageRingtone;

    /**
     * True only for a result code of -1; saveRingtones uses it to decide which benefit guide
     * results trigger another save attempt.
     */
    public static boolean isErrorResult(ResultCode result) {
        return result.getCode() == -1;
    }

    /**
     * The result itself is ignored; saveRingtones checks VipGate again, so the screen finishes
     * only if the ringtones are now allowed, and otherwise the guide opens again.
     */
    private void onRingtoneChecked(ResultCode r) {
        saveRingtones();
    }

    @Override
    public String getLogTag() {
        return "RingtonesActivity";
    }

    @Override
    public void onThemeReady(Bundle savedInstanceState) {
        super.onThemeReady(savedInstanceState);
        RingtoneEvents.trackRingtoneSelectionPage(getTrackFromPath());
        // Routes the hardware volume keys to the ring stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_RING);

        // List order fixes the tab order: index 0 is the call picker and index 1 is the message
        // picker, which RingtonesPagerAdapter.getPageTitle relies on when naming tabs.
        List<Fragment> fragments = new ArrayList<>();
        Fragment fragment = new RingtonePickerFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra_ringtone_type", callRingtoneType);
        fragment.setArguments(arguments);
        fragments.add(fragment);

        fragment = new RingtonePickerFragment();
        arguments = new Bundle();
        arguments.putInt("extra_ringtone_type", messageRingtoneType);
        fragment.setArguments(arguments);
        fragments.add(fragment);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new RingtonesPagerAdapter(this,
                getSupportFragmentManager(), fragments));
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ringtones;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.ringtones);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A choice still held here was never applied, so each one is reported with the "cancel"
        // result.
        if (callRingtone != null) {
            RingtoneEvents.trackRingtoneSelectionResult(getTrackFromPath(),
                    "calls", callRingtone, "cancel");
        }
        if (messageRingtone != null) {
            RingtoneEvents.trackRingtoneSelectionResult(getTrackFromPath(),
                    "messages", messageRingtone, "cancel");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ringtones, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            saveRingtones();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The flag is true once either slot holds a ringtone; ProHelper applies it to the save
        // item.
        ProHelper.getInstance().enableMenuItem(this,
                menu.findItem(R.id.save), (callRingtone != null || messageRingtone != null));
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * An unset slot counts as passing, and every set ringtone must pass VipGate.canUseRingtone.
     * Either all set ringtones are applied and the screen finishes, or none is applied. Example:
     * the call ringtone is allowed and the message ringtone is refused, so neither is saved and
     * the guide is shown.
     */
    public final void saveRingtones() {
        if ((callRingtone == null || VipGate.canUseRingtone(callRingtone))
                && (messageRingtone == null || VipGate.canUseRingtone(messageRingtone))) {
            if (callRingtone != null) {
                LogUtil.debug(getLogTag(), "call ringtone saved:" + callRingtone.toString());
                RingtoneEvents.trackRingtoneSelectionResult(getTrackFromPath(),
                        "calls", callRingtone, "ok");
                // Stores the chosen ringtone's Uri under the call type code; the message branch
                // below does the same with code 1.
                RingtonePlayer.setRingtone(this, callRingtoneType, callRingtone.getUri());
            }

            if (messageRingtone != null) {
                LogUtil.debug(getLogTag(), "message ringtone saved:" + messageRingtone.toString());
                RingtoneEvents.trackRingtoneSelectionResult(getTrackFromPath(),
                        "messages", messageRingtone, "ok");
                RingtonePlayer.setRingtone(this, messageRingtoneType, messageRingtone.getUri());
            }

            finish();
        } else {
            // A chosen ringtone is not available yet: show the benefit guide and retry the save on a -1 result
            new BenefitGuideLauncher(this)
                    .createFlowSkippable(PayTracker.joinParts("ringtones", "me"), VipGate.isGranting())
                    .filter(r -> isErrorResult(r))
                    .doOnNext(r -> onRingtoneChecked(r)).subscribe();
        }
    }

    /**
     * Any type other than messageRingtoneType is treated as a call. Passing null clears that slot
     * and sends no analytics event.
     */
    public void setRingtone(int type, Ringtone ringtone) {
        if (ringtone != null) {
            RingtoneEvents.trackRingtoneSelectionAction(getTrackFromPath(),
                    type == messageRingtoneType ? "messages" : "calls", ringtone);
        }

        if (type == messageRingtoneType) {
            messageRingtone = ringtone;
        } else {
            callRingtone = ringtone;
        }
    }

    @Override
    public String getTrackFrom() {
        return "ringtones";
    }

    /**
     * Serves the prebuilt fragment list as pages, using the list as given, so its order decides
     * which picker sits on each tab.
     */
    public static class RingtonesPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;
        public final Context context;

        public RingtonesPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every position other than 0 gets the messages title, which matches the two-fragment
            // list built in onThemeReady.
            if (position == 0) {
                return context.getString(R.string.ringtone_calls);
            } else {
                return context.getString(R.string.ringtone_messages);
            }
        }
    }
}
