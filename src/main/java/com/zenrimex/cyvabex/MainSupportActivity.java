/*
 * Runs the app's main screen: it hosts the home fragment, sends signed-out users or builds with a
 * forced update to the launch screen, and handles links and shares handed to it through intent
 * extras. An incoming link URI is parked in the static pendingUri and is handled once, by
 * whichever comes first: an app link or a one-second timer. A share request opens a contact picker
 * and sends the shared content to each chosen person. Any call-quality event ends in a restart
 * through the launch screen.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.WindowCompat;

import com.zenrimex.cyvabex.base.BaseSupportActivity;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.im.ImShareMessageSender;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.model.Person;

import app.home.HomePrimarySupportFragment;
import app.home.HomeSupportFragment;

import account.TripleHolder;
import account.Schedulers;
import account.EventBus;

import app.applink.AppLinkSource;
import app.databinding.InsetsFrameBinding;
import app.event.CallQualityEvent;
import app.group3.PeopleGroup;
import app.group3.PickUserDialogLauncher;
import app.ads.ConsentManager;
import app.dialog2.ConfirmDialog;
import res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.AppLinkHandler;
import app.util2.LiveLocationConfig;
import app.util2.LogUtil;
import app.util2.MessageUtils;
import app.util2.StoreChannel;
import app.VersionChecker;
import account.store.AppSettings;
import app.vip.VipGate;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class MainSupportActivity extends BaseSupportActivity<InsetsFrameBinding> {

    /**
     * Set by setupHomeFragment. onBackPressedSupport and onNewIntent read it; onNewIntent returns
     * early while it is null.
     */
    public HomeSupportFragment homeFragment;
    /**
     * Static, so it is shared by every instance. onInitCheck, onNewIntent and handleDynamicLink
     * set it, and finishWithTrack hands it to AppLinkHandler and then clears it.
     */
    public static Uri pendingUri = null;

    /**
     * CLEAR_TASK with NEW_TASK clears the task before the activity starts, so a new instance is
     * created rather than an existing one being reused.
     */
    public static Intent createNewTaskIntent(Context context) {
        Intent intent = new Intent(context, MainSupportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent createIntent(Context context) {
        return createIntentForTab(context, -1);
    }

    public static Intent createIntentForTab(Context context, int tab) {
        return createIntentWithUri(context, tab, null);
    }

    public static Intent createIntentWithUri(Context context, int tab, Uri uri) {
        return createIntentWithUriAndFrom(context, tab, uri, null);
    }

    /**
     * SINGLE_TOP with CLEAR_TOP sends the intent to onNewIntent of an existing instance that is on
     * top. A tab of -1, as passed by createIntent, makes onNewIntent leave the selected tab alone.
     */
    public static Intent createIntentWithUriAndFrom(Context context, int tab, Uri uri, String from) {
        Intent intent = new Intent(context, MainSupportActivity.class);
        intent.putExtra("extra_tab", tab);
        intent.putExtra("extra_from_uri", uri);
        intent.putExtra("extra_from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public String getTrackFrom() {
        return "main";
    }

    @Override
    public void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setupHomeFragment(savedInstanceState);
        observeShareRequests();
        // showErrorDialog emits at once unless the event has that one level, in which case it
        // waits for the dialog. onLaunchResult ignores the value, so every event that gets through
        // restarts via the launch screen. The subscription is disposed on DESTROY.
        EventBus.INSTANCE.observe(CallQualityEvent.class)
                .flatMap(MainSupportActivity.this::showErrorDialog)
                .doOnNext(MainSupportActivity.this::onLaunchResult)
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY))
                .subscribe();
    }

    /**
     * A new fragment is built only when none exists yet, or when the restored one was built for
     * the other width layout. In all other cases the fragment the framework restored is kept.
     */
    public final void setupHomeFragment(Bundle savedInstanceState) {
        setFragmentAnimator(new DefaultHorizontalAnimator());
        homeFragment = findFragment(HomeSupportFragment.class);
        if (homeFragment == null) {
            LogUtil.debug(getLogTag(), "create HomeFragment when null");
            // When the intent has no extra_tab, initialTab (the default tab) is used. A tab of -1
            // from createIntent is passed through unchanged.
            int initialTab = getIntent().getIntExtra("extra_tab", MainSupportActivity.initialTab);
            boolean isW600dp = ProHelper.getInstance().isHomeLayoutW600dp(this);
            homeFragment = HomeSupportFragment.Factory.newInstance(initialTab, isW600dp, getIntent().getExtras());
            loadRootFragment(ViewIds.container, homeFragment);
        } else if (savedInstanceState != null) {
            boolean isW600dp = ProHelper.getInstance().isHomeLayoutW600dp(this);
            // This handles a width change on recreation, for example after rotation. The stale
            // fragment replaces itself with one built for the current width.
            if (isW600dp != homeFragment.isW600dp()) {
                LogUtil.debug(getLogTag(), "create HomeFragment when w600dp changed");
                int initialTab = getIntent().getIntExtra("extra_tab", MainSupportActivity.initialTab);
                HomeSupportFragment newFragment = HomeSupportFragment.Factory.newInstance(initialTab, isW600dp, getIntent().getExtras());
                homeFragment.replaceFragment(newFragment, true);
                homeFragment = newFragment;
            } else {
                LogUtil.debug(getLogTag(), "restore HomeFragment when savedInstanceState is not null");
            }
        } else {
            LogUtil.debug(getLogTag(), "restore HomeFragment when savedInstanceState is null");
        }
    }

    @Override
    public boolean onInitCheck(Bundle bundle) {
        super.onInitCheck(bundle);
        boolean isLogin = !AppSettings.getUid().isEmpty();
        if (!isLogin || VersionChecker.hasForcedUpdate(this)) {
            startLaunchActivity();
            return false;
        }
        // The URI moves from the intent into pendingUri, and the extra is removed so later reads
        // of this intent do not pick it up again.
        if (getIntent().getParcelableExtra("extra_from_uri") != null) {
            pendingUri = getIntent().getParcelableExtra("extra_from_uri");
            getIntent().removeExtra("extra_from_uri");
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.activityMain;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    public final void startLaunchActivity() {
        Intent intent = new Intent(this, LaunchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Extras such as tab, URI and share data are copied forward so the launch screen receives
        // what this activity was given.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    /**
     * super is not called, so back never closes this activity. It only prompts the live tab, and
     * only when the activity is active and the home tab is visible.
     */
    @Override
    public void onBackPressedSupport() {
        if (isActive()) {
            HomePrimarySupportFragment homePrimaryFragment = homeFragment.getHomeTabFragment();
            if (homePrimaryFragment != null && homePrimaryFragment.isSupportVisible()) {
                homePrimaryFragment.promptLiveTab();
            }
        }
    }

    /**
     * The URI from the app link replaces any pendingUri and is handled at once under the fixed
     * track label.
     */
    private void handleDynamicLink(Uri uri) {
        MainSupportActivity.pendingUri = uri;
        finishWithTrack("firebaseDynamicLink");
    }

    public static Boolean isDynamicLinkValid(Uri uri) {
        return true;
    }

    private void openFromTrack(Boolean isLinkValid) {
        finishWithTrack(getTrackFrom());
    }

    /**
     * Once handled, pendingUri is cleared, so a later timer check in delayedDynamicLinkCheck finds
     * nothing to handle.
     */
    public final void finishWithTrack(String trackFrom) {
        AppLinkHandler.handleUri(this, pendingUri, trackFrom);
        pendingUri = null;
    }

    /**
     * Runs on the main thread once the timer fires. It emits true and handles a parked URI with
     * the "main" track when one exists; otherwise it emits false, which the filter in
     * observeShareRequests drops.
     */
    private ObservableSource delayedDynamicLinkCheck(Long ignored) {
        if (pendingUri != null) {
            return Observable.just(true)
                    .doOnNext(MainSupportActivity.this::openFromTrack);
        }
        return Observable.just(false);
    }

    /**
     * Both sources run together, and the first true ends the chain through firstElement. If an app
     * link arrives inside the second, it wins and the timer's result is discarded. An app-link
     * error becomes false, so the timer can still decide.
     */
    private ObservableSource<Boolean> observeDeepLinkAndShow(Boolean ignored) {
        // Either a dynamic link arrives, or a pending URI is handled after one second
        return Observable.merge(
                AppLinkSource.observeAppLink(this)
                        .doOnNext(MainSupportActivity.this::handleDynamicLink)
                        .map(MainSupportActivity::isDynamicLinkValid)
                        .onErrorReturnItem(false),
                Observable.timer(1L, TimeUnit.SECONDS)
                        .observeOn(Schedulers.INSTANCE.main())
                        .flatMap(MainSupportActivity.this::delayedDynamicLinkCheck)
        );
    }

    /**
     * Deep-link handling starts only after the share stage emits. With no share request that
     * happens at once, with false. With a share request it waits until the user has picked
     * contacts. The Boolean from the share stage is ignored.
     */
    public final void observeShareRequests() {
        shareRequestObservable()
                .flatMap(MainSupportActivity.this::observeDeepLinkAndShow)
                .filter(MainSupportActivity::identityPredicate)
                .firstElement()
                .toObservable()
                .onErrorResumeWith(Observable.empty())
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY))
                .subscribe();
    }

    public static boolean identityPredicate(Boolean given) {
        return given;
    }

    public final Observable<Boolean> shareRequestObservable() {
        return Observable.just(getIntent().getIntExtra("extra_share_type", -1))
                .flatMap(MainSupportActivity.this::handleShareIntent);
    }

    /**
     * A share type of -1 means no share request. Otherwise both share extras are removed first, so
     * a later call, for example from onNewIntent, does not send the same share again.
     */
    private ObservableSource handleShareIntent(Integer shareType) {
        if (shareType != -1) {
            String content = getIntent().getStringExtra("extra_share_content");
            getIntent().removeExtra("extra_share_content");
            getIntent().removeExtra("extra_share_type");
            return new PickUserDialogLauncher.Builder(getSupportFragmentManager(), "type_share")
                    .build()
                    .observe()
                    .zipWith(Observable.just(new TripleHolder(content, shareType)), MainSupportActivity::mergeShareData)
                    .doOnNext(MainSupportActivity::sendShareToContacts)
                    .map(MainSupportActivity::mapToTrue);
        } else {
            return Observable.just(false);
        }
    }

    /**
     * Turns (content, type) into (people, content, type), the layout that sendShareToContacts
     * expects.
     */
    public static TripleHolder mergeShareData(PeopleGroup group, TripleHolder shareData) {
        return new TripleHolder(group.getPeople(), (String) shareData.getFirst(), (Integer) shareData.getSecond());
    }

    public static void sendShareToContacts(TripleHolder shareData) {
        for (Person displayUser : (List<Person>) shareData.getFirst()) {
            // Types 0, 1 and 2 send text, a photo and a movie. Any other type sends nothing, yet
            // the confirmation is still shown.
            switch ((Integer) shareData.getThird()) {
                case 0:
                    ImShareMessageSender.sendTextMessage((String) shareData.getSecond(), displayUser);
                    break;
                case 1:
                    ImShareMessageSender.sendPhotoMessage((String) shareData.getSecond(), displayUser);
                    break;
                case 2:
                    ImShareMessageSender.sendMovieMessage((String) shareData.getSecond(), displayUser);
                    break;
            }
        }
        // Shown once per share, even when the picked list is empty.
        MessageUtils.showInfoMessage(StringIds.shareSent);
    }

    public static Boolean mapToTrue(TripleHolder shareData) {
        return true;
    }

    private ObservableSource<Boolean> showErrorDialog(CallQualityEvent event) {
        // Events at any other level emit true right away with no dialog. The dialog is not
        // cancelable, so the restart waits for it to emit.
        if (event.getLevel() != 57612) {
            return Observable.just(true);
        }
        return new ConfirmDialog.Builder(this)
                .setTitle(getString(StringIds.errorDialogTitle))
                .setMessage(getString(StringIds.errorDialogMessage))
                .setConfirmText(getString(StringIds.ok))
                .setCancelable(false)
                .build()
                .observe();
    }

    /**
     * The result value is ignored.
     */
    private void onLaunchResult(Boolean result) {
        startLaunchActivity();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.debug("JTApp", "onActivityNewIntent:" + getLogTag());

        // When this returns early the new intent is not stored with setIntent, so none of its
        // extras are processed.
        if (homeFragment == null) return;
        setIntent(intent);
        // A missing extra falls back to the default tab, and only -1 skips tab selection.
        int tab = intent.getIntExtra("extra_tab", initialTab);
        if (tab != -1) {
            HomePrimarySupportFragment homePrimaryFragment = homeFragment.getHomeTabFragment();
            if (homePrimaryFragment != null && homePrimaryFragment.isAdded()) {
                homePrimaryFragment.selectTab(tab);
            }
        }
        if(getIntent().getParcelableExtra("extra_from_uri") != null){
            pendingUri = getIntent().getParcelableExtra("extra_from_uri");
            getIntent().removeExtra("extra_from_uri");
        }
        // Starts a new subscription so a share or link carried by the new intent is handled again.
        observeShareRequests();

        // The class and data are forwarded even when they are absent, in which case both are null.
        try {
            Class<?> cls = (Class<?>) intent.getSerializableExtra("arg_nav_class");
            Bundle bundle = intent.getBundleExtra("arg_nav_data");
            Bundle arguments = new Bundle();
            arguments.putSerializable("arg_nav_class", cls);
            arguments.putBundle("arg_nav_data", bundle);
            homeFragment.handleNewArguments(arguments);
        } finally {
            intent.removeExtra("arg_nav_class");
            intent.removeExtra("arg_nav_data");
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        boolean isLogin = !AppSettings.getUid().isEmpty();
        // The consent flow starts only for a signed-in user who needs to bind a phone and for whom
        // gathering was not requested yet. Its result is not observed.
        if (isLogin && VipGate.needsBindPhone() && !ConsentManager.Companion.isGatheringRequested()) {
            ConsentManager.Companion.createConsentObservable(this).subscribe();
        }
        // For a store build whose error was not yet acknowledged, the version is recorded when the
        // config check passes.
        if (StoreChannel.isGooglePlay() && !AppSettings.isGooglePlayServiceErrorAcknowledged(this) && LiveLocationConfig.INSTANCE.check(this, 7)) {
            AppSettings.saveGooglePlayServiceErrorVersion(this);
        }
    }

    @Override
    public String getLogTag() {
        return "MainSupportActivity";
    }

    public HomeSupportFragment getHomeFragment() {
        return this.homeFragment;
    }

    public static int defaultTab, tabContacts, tabCalls, tabMe, tabMore, tabDiscover, tabSettings;
    public static final int initialTab;
    /**
     * The family mode's tabs.
     */
    public static int tabFamilyList, tabLiveLocation, tabMoments;
    /**
     * The tab ids under the names other screens use: the chats tab is the default one, and a share
     * opens on it. The calls are on tabContacts and the contacts on tabCalls (see
     * TabSupportFragment.getFragmentClass and the home screen's badges).
     */
    public static final int DEFAULT_TAB, TAB_CHATS, TAB_MSG, SHARE_TAB, TAB_CONTACTS, TAB_CALLS, PAGE_LIVE_LOCATION;

    static {
        defaultTab = ViewIds.defaultTab;
        tabContacts = ViewIds.contactsTab;
        tabCalls = ViewIds.callsTab;
        tabMe = ViewIds.meTab;
        tabMore = ViewIds.moreTab;
        tabDiscover = ViewIds.discoverTab;
        tabSettings = ViewIds.settingsTab;
        // The fallback tab used by setupHomeFragment and onNewIntent when the intent has no
        // extra_tab.
        initialTab = defaultTab;
        tabFamilyList = ViewIds.familyListTab;
        tabLiveLocation = ViewIds.liveLocationTab;
        tabMoments = ViewIds.momentsTab;
        // All four names resolve to the same default tab id.
        DEFAULT_TAB = TAB_CHATS = TAB_MSG = SHARE_TAB = defaultTab;
        TAB_CONTACTS = tabCalls;
        TAB_CALLS = tabContacts;
        PAGE_LIVE_LOCATION = tabLiveLocation;
    }

    /**
     * Main anew in a cleared task, as after a theme change.
     */
    public static Intent newIntent(Context context) {
        return createNewTaskIntent(context);
    }

}
