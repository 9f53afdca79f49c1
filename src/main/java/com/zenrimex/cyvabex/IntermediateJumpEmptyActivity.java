/*
 * Routes launches from notifications, push payloads, shortcuts, share sheets and call-log actions
 * to the matching screen without showing any UI of its own. onCreate tries the routes in a fixed
 * order, and the first match wins: missing auto-login, push data, launch extras, shortcut actions,
 * the talkie action, ACTION_SEND shares, and finally the splash fallback. Video shares load the
 * file asynchronously through Rx chains, and handleErrors turns any failure into the splash
 * fallback. onStop and onUserLeaveHint finish the activity, so it never stays in the back stack
 * after the jump.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.IntentCompat;
import androidx.navigation.NavDeepLinkBuilder;

import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledInfoSupportFragment;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.db.ROFriendRequestInfo;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.im.ImShareMessageSender;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.moment.bean.MomentInfoKeyInfo;
import com.zenrimex.cyvabex.moment.db.MomentLog;
import com.zenrimex.cyvabex.notification.JTNotificationReceiver;
import com.zenrimex.cyvabex.secondphone.OutChatNavFragment;
import com.zenrimex.cyvabex.session.SessionActivity;
import com.zenrimex.cyvabex.talkie.JTTalkieSupportFragment;
import com.zenrimex.cyvabex.talkie.TalkieHelper;
import com.zenrimex.cyvabex.ui.splash.SplashActivity;

import app.group.CallController;

import app.secondphone.SecondPhoneNavHostSupportFragment;

import java.io.File;
import java.util.Objects;

import app.group2.GroupRelation;

import app.moment.MomentManager;

import app.notify.NotifyPayloadBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

import app.res.GraphRes;
import app.res.ViewIds;

import account.NetworkTransformers;
import account.Pair;

import account.store.AppSettings;

import app.system.AppUtils;

import app.util2.FileUtils;
import app.util2.LogUtil;
import app.util2.MediaFileLoader;
import app.util2.NavigationUtils;
import app.util2.StoreChannel;

public class IntermediateJumpEmptyActivity extends BaseActionBarActivity {

    /**
     * These actions are private; callers get them only through the static intent factories, which
     * pair each action with the extra that handleLaunchIntent checks for.
     */
    private static final String ACTION_OPEN = "com.zenrimex.cyvabex.ACTION_OPEN";
    private static final String ACTION_OPEN_TALKIE = "com.zenrimex.cyvabex.ACTION_OPEN_TALKIE";
    private static final String ACTION_CALL_VIDEO = "com.zenrimex.cyvabex.ACTION_CALL_VIDEO";
    private static final String ACTION_CALL_AUDIO = "com.zenrimex.cyvabex.ACTION_CALL_AUDIO";
    private static final String ACTION_ANSWER_CALL = "com.zenrimex.cyvabex.ACTION_ANSWER_CALL";
    private static final String ACTION_SHOW_CONF_SCHEDULED = "com.zenrimex.cyvabex.ACTION_SHOW_CONF_SCHEDULED";

    private static final String EXTRA_CALL_LOG = "extra_call_log";
    private static final String EXTRA_MOMENT_LOG = "extra_moment_log";
    private static final String EXTRA_FRIEND_REQUEST_INFO = "extra_friend_request_info";

    /**
     * The caller chooses the action, and handleCallLog branches on it: open, video call, audio
     * call or answer.
     */
    public static Intent callLogIntent(Context context, CallLog callLog, String action) {
        return new Intent(context, IntermediateJumpEmptyActivity.class)
            .setAction(action)
            .putExtra(EXTRA_CALL_LOG, callLog);
    }

    /**
     * Only the presence of this extra is checked later; its contents are not read here.
     */
    public static Intent friendRequestIntent(Context context, ROFriendRequestInfo friendRequestInfo) {
        return new Intent(context, IntermediateJumpEmptyActivity.class)
            .setAction(ACTION_OPEN)
            .putExtra(EXTRA_FRIEND_REQUEST_INFO, friendRequestInfo);
    }

    public static Intent momentIntent(Context context, MomentLog momentLog) {
        return new Intent(context, IntermediateJumpEmptyActivity.class)
            .setAction(ACTION_OPEN)
            .putExtra(EXTRA_MOMENT_LOG, momentLog);
    }

    public static Intent talkieIntent(Context context) {
        return new Intent(context, IntermediateJumpEmptyActivity.class)
            .setAction(ACTION_OPEN_TALKIE);
    }

    @Override
    public String getLogTag() {
        return "IntermediateJumpEmptyActivity";
    }

    @Override
    public int getPreferredOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With an empty auto-login value nothing else in the intent is read, and the splash screen
        // takes over.
        if (AppSettings.getAutoLogin().isEmpty()) {
            openSplash();
            return;
        }

        Intent intent = getIntent();
        // Push data is checked before any other extra, so a push payload wins over call-log or
        // moment extras in the same intent.
        if (checkPushIntent(intent)) return;

        if (handleLaunchIntent(intent)) return;

        String action = intent.getAction();
        // Both shortcut actions build the chat target from the uri, uid and display-name extras.
        if ("com.zenrimex.cyvabex.shortcut.ADD_SHORTCUT".equals(action) || "com.zenrimex.cyvabex.shortcut.ADD_LAUNCH_SHORTCUT".equals(action)) {
            NavigationUtils.openChatScreen(
                this,
                Person.create(
                    intent.getStringExtra("extra_uri"),
                    intent.getStringExtra("extra_uid"),
                    intent.getStringExtra("extra_display_name")
                ),
                true,
                "notification"
            );
            return;
        }

        if (ACTION_OPEN_TALKIE.equals(action)) {
            GroupRelation relation = TalkieHelper.INSTANCE.getActiveTarget();
            // When no talkie target is active, a null uid is passed to the talkie screen.
            JTTalkieSupportFragment.Companion.start(this, relation != null ? relation.getUid() : null);
            return;
        }

        // A share counts only with a MIME type; whether extra_uid is set decides between sending
        // straight to that contact and handing the content to the main screen.
        if (Intent.ACTION_SEND.equals(getIntent().getAction()) && !TextUtils.isEmpty(getIntent().getType())) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("extra_uid"))) {
                handleShareWithoutContact(getIntent());
            } else {
                handleShareWithContact();
            }
            return;
        }

        openSplash();
    }

    public final boolean checkPushIntent(Intent intent) {
        // The URI form, with pushType as a query parameter, is checked before the extras form, so
        // when both are present handlePushUri wins.
        if (intent.getData() != null && intent.getData().getQueryParameter("pushType") != null) {
            handlePushUri();
            return true;
        }

        if (intent.hasExtra("pushType")) {
            handlePushIntent(intent);
            return true;
        }
        return false;
    }

    public final boolean handleLaunchIntent(Intent intent) {
        // Checks run in order: scheduled-conference action, call log, moment log, friend request;
        // false means none matched and onCreate goes on to the next checks.
        if (ACTION_SHOW_CONF_SCHEDULED.equals(intent.getAction())) {
            // logItem may be null if the extra is missing; it is passed on unchanged.
            ConfScheduledLog logItem = IntentCompat.getParcelableExtra(intent, "arg_scheduled_info", ConfScheduledLog.class);
            showScheduledConf(logItem);
            return true;
        }

        CallLog callLog = IntentCompat.getParcelableExtra(intent, EXTRA_CALL_LOG, CallLog.class);
        if (callLog != null) {
            handleCallLog(callLog, intent);
            return true;
        }

        MomentLog momentLog = IntentCompat.getParcelableExtra(intent, EXTRA_MOMENT_LOG, MomentLog.class);
        if (momentLog != null) {
            handleMomentLog(momentLog, intent);
            return true;
        }

        if (intent.hasExtra(EXTRA_FRIEND_REQUEST_INFO)) {
            NavigationUtils.openNewFriendsScreen(this, true, "notification");
            return true;
        }

        LogUtil.error(getLogTag(), "checkThroughPush fail");
        return false;
    }

    public final void handleCallLog(CallLog callLog, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug(getLogTag(), "handleCallLog action=" + action + ", " + callLog);
        // ACTION_OPEN, video and audio return early; an answer action with a known call opens the
        // session with auto-answer, while an unknown call goes through handleIncomingCall and
        // then, like unmatched actions, falls through to openSplash.
        if (ACTION_OPEN.equals(action)) {
            handleCallLogNotification(callLog);
            return;
        } else if (ACTION_CALL_VIDEO.equals(action)) {
            JTNotificationReceiver.markAsRead(callLog);
            startCall(Person.fromCallLog(callLog), true, "NotificationBroadcastReceiver");
            return;
        } else if (ACTION_CALL_AUDIO.equals(action)) {
            JTNotificationReceiver.markAsRead(callLog);
            startCall(Person.fromCallLog(callLog), false, "NotificationBroadcastReceiver");
            return;
        } else if (ACTION_ANSWER_CALL.equals(action)) {
            JTCall call = CallController.getInstance().getCallByServerId(callLog.getServerCallId());
            if (call != null) {
                startActivity(SessionActivity.createIntent(this, call).putExtra("extra_auto_answer", true));
                return;
            } else {
                JTCall.handleIncomingCall(this, callLog.getServerCallId());
            }
        }
        openSplash();
    }

    public final void handleCallLogNotification(CallLog callLog) {
        if (callLog.isCallType()) {
            // Call-type logs open the contacts tab, and JtSms logs open the out-chat screen. In
            // family mode three control types get dedicated screens, and every other case opens
            // the chat.
            SplashActivity.startMainWithTab(this, MainSupportActivity.tabContacts, "notification");
        } else if ("JtSms".equals(callLog.getType())) {
            Bundle bundle = new Bundle();
            // The deep link is built as a task stack, and only its first intent is handed to the
            // host fragment as an argument.
            bundle.putParcelable("arg_nav_deep_link", new NavDeepLinkBuilder(this)
                .setGraph(GraphRes.out_chat_graph)
                .setDestination(ViewIds.out_chat_fragment)
                .setArguments(OutChatNavFragment.Companion.createArguments(Person.fromCallLog(callLog), "JtSms"))
                .createTaskStackBuilder()
                .getIntents()[0]);
            NavigationUtils.launchMainFragment(this, SecondPhoneNavHostSupportFragment.class, bundle);
        } else if (StoreChannel.isFamilyMode()) {
            if ("SensitivityControl".equals(callLog.getType())) {
                ProHelper.getInstance().secondaryNavToFamilySensitive(this, Person.fromCallLog(callLog));
                return;
            } else if ("kidsFriendControl".equals(callLog.getType())) {
                ProHelper.getInstance().secondaryNavToFamilyKidsFriendControl(this, Person.fromCallLog(callLog));
                return;
            } else if ("kidsParentControl".equals(callLog.getType())) {
                ProHelper.getInstance().secondaryNavToFamilyKidsParentControl(this, Person.fromCallLog(callLog));
                return;
            }
            // Family-mode logs of any other type fall back to the ordinary chat screen.
            NavigationUtils.openChatScreen(this, Person.fromCallLog(callLog), true, "notification");
        } else {
            NavigationUtils.openChatScreen(this, Person.fromCallLog(callLog), true, "notification");
        }
    }

    public final void handleMomentLog(MomentLog momentLog, Intent intent) {
        String action = intent.getAction();
        LogUtil.debug(getLogTag(), "handleMomentLogNotification action=" + action + ", " + momentLog);
        NavigationUtils.openMomentScreen(this, momentLog.getMomentId(), true, "notification");
    }

    public final void showScheduledConf(ConfScheduledLog logItem) {
        LogUtil.debug(getLogTag(), "showConfScheduleInfo " + logItem);
        NavigationUtils.launchMainFragment(
            this,
            ConfScheduledInfoSupportFragment.class,
            ConfScheduledInfoSupportFragment.buildArguments(logItem)
        );
    }

    /**
     * Three names have fixed mappings, e.g. "HmsPush" becomes "JTPush.HMS"; any other value is
     * prefixed as-is, so "Abc" becomes "JTPush.Abc".
     */
    public final String mapPushType(String type) {
        if ("HmsPush".equals(type)) {
            return "JTPush.HMS";
        } else if ("OppoPush".equals(type)) {
            return "JTPush.Oppo";
        } else if ("VivoPush".equals(type)) {
            return "JTPush.Vivo";
        } else {
            return "JTPush." + type;
        }
    }

    public final void handlePushIntent(Intent intent) {
        // The extras are flattened to a JSON string, so both push paths hand handlePushInfo the
        // same kind of payload.
        handlePushInfo(mapPushType(intent.getStringExtra("pushType")), bundleToJson(intent.getExtras()));
    }

    public final void handlePushUri() {
        Uri uri = getIntent().getData();
        // Each requireNonNull throws NullPointerException if the URI, pushType or ContentKey query
        // parameter is absent.
        Objects.requireNonNull(uri);

        String type = uri.getQueryParameter("pushType");
        Objects.requireNonNull(type);
        type = mapPushType(type);
        String info = uri.getQueryParameter("ContentKey");
        Objects.requireNonNull(info);
        handlePushInfo(type, info);
    }

    public final void handlePushInfo(String type, String info) {
        LogUtil.debug(type, "handleNotificationPushInfo, info=" + info + ", from=2");
        // A payload that parses as a moment push opens that moment directly. Anything else goes to
        // NotifyPayloadBuilder with source 2, matching the "from=2" log. After that, a root
        // activity starts the main screen so the task is not left empty, and otherwise this
        // activity just finishes.
        MomentInfoKeyInfo momentInfoKeyInfo = MomentManager.parseMomentLogPush(type, info);
        if (momentInfoKeyInfo != null) {
            NavigationUtils.openMomentScreen(this, momentInfoKeyInfo.getMoment().getMomentId(), true, "notification");
        } else {
            NotifyPayloadBuilder.handlePushMessage(this, type, info, 2);
            if (AppUtils.isRootActivity(this)) {
                SplashActivity.startMainDefault(this, "notification");
            } else {
                finish();
            }
        }
    }

    public final void startCall(Person person, boolean isVideo, String callFrom) {
        // CallHelper returns false when it did not start the call, and this screen then closes
        // itself.
        if (!com.cyvabex.ui.CallHelper.Companion.startCall(this, person, isVideo, callFrom)) {
            finish();
        }
    }

    // Logs errors to the splash fallback, completes empty and stops on destroy
    private ObservableSource applyErrorHandling(Observable upstream) {
        // The share chains subscribe with no error consumer, so errors are swallowed into an empty
        // stream instead of reaching RxJava's global error handler; the lifecycle binding disposes
        // the chain on DESTROY.
        return upstream.doOnError(error -> handleError((Throwable) error)).onErrorResumeWith(Observable.empty()).compose(bindUntilEvent(com.trello.rxlifecycle4.android.ActivityEvent.DESTROY));
    }

    /**
     * The throwable is not inspected; every failure leads to the same splash fallback.
     */
    private void handleError(Throwable t) {
        openSplash();
    }

    public final void openSplash() {
        SplashActivity.startMainDefault(this, "others");
    }

    /**
     * Wraps applyErrorHandling so it can be passed to compose().
     */
    public final ObservableTransformer handleErrors() {
        return upstream -> applyErrorHandling(upstream);
    }

    public final void handleShareWithoutContact(Intent intent) {
        String type = intent.getType();
        Objects.requireNonNull(type);
        // Each MIME branch returns only on success; otherwise control falls through to the next
        // check and finally openSplash. For example, "image/png" with no stream URI ends at the
        // splash fallback.
        if (type.startsWith("text/")) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                // The third argument tags the share kind: 0 is text, 1 is an image path and 2 is a
                // loaded video file.
                SplashActivity.startShareMain(this, text, 0, "others");
                return;
            }
        }
        if (type.startsWith("image/")) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                // If the URI does not resolve to a path, the image branch gives up and falls
                // through.
                String path = FileUtils.resolveFilePath(uri.toString());
                if (!TextUtils.isEmpty(path)) {
                    SplashActivity.startShareMain(this, path, 1, "others");
                    return;
                }
            }
        }
        if (type.startsWith("video/")) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) {
                // The file loads on an IO thread and is delivered on the main thread; errors go to
                // openSplash through handleErrors.
                MediaFileLoader.loadFile(uri)
                    .compose(NetworkTransformers.ioToMainTransformer())
                    .doOnNext(file -> openSplashWithFile((File) file))
                    .compose(handleErrors())
                    .subscribe();
                return;
            }
        }
        openSplash();
    }

    private void openSplashWithFile(File file) {
        SplashActivity.startShareMain(this, file.getAbsolutePath(), 2, "others");
    }

    public final void handleShareWithContact() {
        final String uri = getIntent().getStringExtra("extra_uri");
        final String uid = getIntent().getStringExtra("extra_uid");
        final String displayName = getIntent().getStringExtra("extra_display_name");
        final String avatarUrl = getIntent().getStringExtra("extra_avatar_large");
        // The target contact is built from the extras the share sender supplied, including the
        // large avatar URL.
        Person person = Person.create(uri, uid, displayName).setAvatarUrl(avatarUrl);
        final String type = getIntent().getType();
        Objects.requireNonNull(type);
        if (type.startsWith("text/")) {
            // Handle text being sent
            String text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(text)) {
                ImShareMessageSender.sendTextMessage(text, person);
            }
            // The chat opens even when the text is empty and nothing was sent.
            NavigationUtils.openChatScreen(this, person, true, "others");
        } else if (type.startsWith("image/")) {
            // Handle single image being sent
            Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                String path = FileUtils.resolveFilePath(imageUri.toString());
                if (!TextUtils.isEmpty(path)) {
                    // An unresolved path skips the send, but the chat still opens.
                    ImShareMessageSender.sendPhotoMessage(path, person);
                }
            }
            NavigationUtils.openChatScreen(this, person, true, "others");
        } else if (type.startsWith("video/")) {
            // Handle single video being sent
            Uri videoUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            if (videoUri != null) {
                MediaFileLoader.loadFile(videoUri)
                    .compose(NetworkTransformers.ioToMainTransformer())
                    .zipWith(Observable.just(person), (file, target) -> new Pair(file, target))
                    .doOnNext(pair -> sendVideo((Pair) pair))
                    .doOnNext(pair -> openChat((Pair) pair))
                    .compose(handleErrors())
                    .subscribe();
                return;
            }
            // A video share without a stream URI, and any MIME type other than text, image or
            // video, ends at the splash fallback.
            openSplash();
        } else {
            openSplash();
        }
    }

    /**
     * Unpacks the zipped pair (file first, person second) and sends the file's absolute path as a
     * movie message.
     */
    public static void sendVideo(Pair pair) {
        File file = (File) pair.getFirst();
        Person person = (Person) pair.getSecond();
        ImShareMessageSender.sendMovieMessage(file.getAbsolutePath(), person);
    }

    private void openChat(Pair pair) {
        NavigationUtils.openChatScreen(this, (Person) pair.getSecond(), true, "others");
    }

    /**
     * Copies every extra into a JSON object; a null bundle gives "{}". A JSONException stops the
     * loop and keeps the keys added so far, so {pushType="HmsPush"} gives {"pushType":"HmsPush"}.
     */
    public final String bundleToJson(Bundle bundle) {
        JSONObject jsonObj = new JSONObject();
        try {
            if (bundle != null) {
                if (bundle.keySet() != null) {
                    for (String key : bundle.keySet()) {
                        jsonObj.put(key, bundle.get(key));
                    }
                }
            }
        } catch (JSONException e) {
            // Ignore
        }
        return jsonObj.toString();
    }

    @Override
    public String getTrackFrom() {
        return "intermediateJump";
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once the target screen covers this one, it closes so returning does not land on an empty
        // activity; the check skips a second finish when it is already closing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving by the Home key also closes this activity, for the same reason.
        finish();
    }
}
