/*
 * Routes app deep links and scanned-code web links to screens, chats, calls, meetings and web
 * views. handleUri first checks the scheme and host through isAppScheme, then dispatches on the
 * URI path; true means it has started an action, and false leaves the link to the caller. Most
 * flows are RxJava chains whose steps are small static helpers passing an activity and arguments
 * packed into TripleHolder values, and chains that compose bindUntilEvent are disposed when the
 * activity is destroyed. Links with a "fid" parameter are verified by a server call in
 * verifyQrLink, whose response type handleQrCode uses to pick group joining or parent-account
 * handling, while errors become Boolean results, dialogs or rethrown errors. Every meeting link
 * ends in openConfByNumber, which requests permissions before joining through ConfManager.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zenrimex.cyvabex.MainSupportActivity;
import com.zenrimex.cyvabex.PlaceholderSupportActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.bean.ServerGroupInviteInfo;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils;
import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.http.model.VerifyQRCodeBody;
import com.zenrimex.cyvabex.http.model.VerifyQRCodeResponse;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.purchase.VipType;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.zenrimex.cyvabex.settings.RingtonesActivity;
import com.zenrimex.cyvabex.settings.theme.ThemeListFragment;
import com.zenrimex.cyvabex.talkie.TalkieHelper;
import com.zenrimex.cyvabex.ui.group.GroupJoinPreviewActivity;
import com.zenrimex.cyvabex.ui.infocard.InviteInfoFragment;
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment;
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment;
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity;
import com.zenrimex.cyvabex.utils.ParentAccountQRCodeHelperKt;
import com.zenrimex.cyvabex.webview.BaseWebViewActivity;
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity;
import com.zenrimex.cyvabex.webview.WebViewActivity;
import com.cyvabex.ui.CallHelper;

import app.message.RealmHelper;

import app.friend2.FriendOps;

import app.group.ConfManager;

import account.Schedulers;
import account.TripleHolder;
import account.TwoValueHolder;
import account.NetworkTransformers;
import account.ValuePair;
import account.KeyValuePair;

import app.errors.ErrorCodeException;
import app.lifecycle.LifecycleEvent;
import app.dialog.MessageDialogFragment;
import app.dialog2.ConfirmDialog;
import app.res.R;
import app.system.MtcDelegate;
import app.AppRatingHelper;
import app.group2.ServerGroupQueries;
import app.group3.PeopleGroup;
import app.group3.PickUserDialogLauncher;
import app.secondphone.SecondPhoneNavFragment;
import app.vip.VipPurchaseHelper;
import com.zenrimex.cyvabex.secondphone.SecondPhoneMainNavFragment;
import app.vip.MembershipSupportFragment;
import app.vip.BenefitGuideLauncher;

import friend.lookup.FriendLookup;

import io.realm.Realm;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jd.TimestampSync;

import util.PermissionHelper;

import json.JsonParser;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * Abstract with only static members, so it acts as a namespace and every method is called without
 * an instance.
 */
public abstract class AppLinkHandler {

    /**
     * 处理通用Uri
     */
    public static boolean handleUri(BaseActionBarActivity activity, Uri uri, String from) {
        // Links with a foreign scheme or host are rejected before logging, so a false result here
        // lets the caller treat the link some other way.
        if (!isAppScheme(uri)) {
            return false;
        }

        LogUtil.d("JTAppLink", uri.toString());
        String path = uri.getPath();
        // A URI with only a scheme and host has an empty path and is not handled.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Each fixed route below matches the path both with and without a trailing slash.
        if ("/u".equals(path) || "/u/".equals(path)) {
            String inviteStr = uri.getQueryParameter("u");
            // An invite carrying the current user's own id is not handled, so opening one's own
            // invite link does nothing here.
            if (TextUtils.isEmpty(inviteStr) || inviteStr.equals(JTProfileManager.getInstance().getCyvabexId())) {
                return false;
            }
            // The invite lookup runs asynchronously, so true is returned before the person has
            // been found or any screen opens.
            handleInviteLink(activity, inviteStr);
            return true;
        } else if ("/newchat".equals(path) || "/newchat/".equals(path)) {
            // From the main screen, when the platform check passes, the new-chat picker opens on
            // the home fragment; anywhere else a single-choice user picker opens and the chosen
            // person's chat follows through openPersonChat.
            if (activity instanceof MainSupportActivity && AppPlatformKt.isAlwaysEnabled()) {
                JTNewChatFriendsSupportFragment.Companion.launch(((MainSupportActivity) activity).getHomeFragment(), 3);
            } else {
                new PickUserDialogLauncher.Builder(activity.getSupportFragmentManager(), "type_share")
                        .setTitleText(activity.getString(R.string.share_with_myfriends))
                        .setActionText(activity.getString(R.string.next))
                        .setMultipleMode(false)
                        .build()
                        .createResultStream()
                        .doOnNext(peopleGroup -> openPersonChat(activity, (PeopleGroup) peopleGroup))
                        .subscribe();
            }
            return true;
        } else if ("/wallet".equals(path) || "/wallet/".equals(path)) {
            PlaceholderSupportActivity.Companion.start(activity, MembershipSupportFragment.class);
            return true;
        } else if ("/qr".equals(path) || "/qr/".equals(path)) {
            MyQRActivity.Companion.start(activity);
            return true;
        } else if ("/theme".equals(path) || "/theme/".equals(path)) {
            PlaceholderSupportActivity.Companion.start(activity, ThemeListFragment.class);
            return true;
        } else if ("/sound".equals(path) || "/sound/".equals(path)) {
            BaseActivity.launchActivity(activity, RingtonesActivity.class);
            return true;
        } else if ("/h5l".equals(path) || "/h5l/".equals(path)) {
            // The "link" parameter opens in the bridge web view only when isOwnWebLink accepts it;
            // any other link gets the plain web view. A missing link returns false.
            String inviteStr = uri.getQueryParameter("link");
            if (!TextUtils.isEmpty(inviteStr)) {
                if (isOwnWebLink(Uri.parse(inviteStr))) {
                    BridgeWebViewActivity.launch(activity, inviteStr, null, from, 0, null);
                } else {
                    WebViewActivity.start(activity, inviteStr);
                }
                return true;
            }
            return false;
        } else if ("/webLink".equals(path) || "/webLink/".equals(path)) {
            String inviteStr = uri.getQueryParameter("link");
            if (!TextUtils.isEmpty(inviteStr)) {
                // The web page opens only after the parental-control request in openParentalLink
                // emits.
                openParentalLink(activity, inviteStr);
                return true;
            }
            return false;
        } else if ("/dl".equals(path) || "/dl/".equals(path)) {
            IntentUtils2.openAppStore(activity);
            return true;
        } else if (path.startsWith("/app/")) {
            List<String> paths = uri.getPathSegments();
            if (paths.size() <= 1) {
                return false;
            }
            if ("m".equals(paths.get(1))) {
                if (!AppPlatformKt.isAlwaysEnabled()) {
                    return false;
                }
                // With "sid" the scheduled meeting is loaded, and its third argument is true only
                // when no "pin" is given; with a "pin" the meeting is also joined. A link with
                // neither still returns true.
                String confNumber = uri.getQueryParameter("pin");
                String url = uri.getQueryParameter("sid");
                if (!TextUtils.isEmpty(url)) {
                    ConfScheduleUtils.loadAndSchedule(activity, url, TextUtils.isEmpty(confNumber));
                }
                if (!TextUtils.isEmpty(confNumber)) {
                    openConfByNumber(activity, confNumber);
                }
                return true;
            } else if ("pay".equals(paths.get(1))) {
                // Needs a third segment equal to the literal, as in "/app/pay/<literal>"; any
                // other pay link returns false.
                if (paths.size() >= 3 && "justalknumber".equals(paths.get(2))) {
                    // Without a number the host starts at the purchase page, which takes the country picked first.
                    if (VipPurchaseHelper.hasActiveSecondPhone()) {
                        PlaceholderSupportActivity.Companion.start(activity, SecondPhoneNavFragment.class);
                    } else {
                        // The host opens only after a country is picked, and that country is
                        // passed on to it.
                        SecondPhoneMainNavFragment.pickCountry(activity).subscribe(country ->
                                PlaceholderSupportActivity.Companion.start(activity, SecondPhoneNavFragment.class, country));
                    }
                    return true;
                }
                return false;
            }
            return false;
        } else if (path.startsWith("/m/")) {
            // The last segment is the meeting number, e.g. "/m/123" gives "123".
            String confNumber = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(confNumber) && AppPlatformKt.isAlwaysEnabled()) {
                openConfByNumber(activity, confNumber);
                return true;
            }
            return false;
        } else if ("/rateus".equals(path) || "/rateus/".equals(path)) {
            AppRatingHelper.openStoreAndRecord(activity, from);
            return true;
        } else if ("/family".equals(path) || "/family/".equals(path)) {
            new BenefitGuideLauncher(activity).createFlowWithType("familyReminder", false, VipType.Family.getValue()).subscribe();
            return true;
        } else if ("/premium".equals(path) || "/premium/".equals(path)) {
            new BenefitGuideLauncher(activity).createFlow("premiumReminder").subscribe();
            return true;
        } else if ("/openApp".equals(path) || "/openApp/".equals(path)) {
            // A "fid" value is verified as a QR code link. Verification errors become false, the
            // chain stops when the activity is destroyed, and true is returned without waiting for
            // the result.
            String type = uri.getQueryParameter("fid");
            if (!TextUtils.isEmpty(type)) {
                verifyQrLink(activity, type).onErrorReturnItem(Boolean.FALSE).compose(activity.bindUntilEvent(LifecycleEvent.DESTROY)).subscribe();
                return true;
            }
            String action = uri.getQueryParameter("action");
            // Only the "pay" action is handled; "type" is passed as the benefit type and "from" as
            // the flow name.
            if ("pay".equals(action)) {
                String val = uri.getQueryParameter("type");
                String payFrom = uri.getQueryParameter("from");
                // action=pay requires a "from" parameter, and a link without one is left to the
                // caller.
                if (payFrom == null) {
                    return false;
                }
                BenefitGuideLauncher benefitGuideLauncher = new BenefitGuideLauncher(activity);
                benefitGuideLauncher.createFlowWithType(payFrom, false, val).subscribe();
                return true;
            }
            return false;
        } else if ("/call".equals(path) || "/call/".equals(path)) {
            // A call link needs "to"; "totype" defaults to "phone", and video is on only when
            // "video" is exactly "1". Any other "totype" returns false.
            String to = uri.getQueryParameter("to");
            if (TextUtils.isEmpty(to)) {
                return false;
            }
            String totype = uri.getQueryParameter("totype");
            if (TextUtils.isEmpty(totype)) {
                totype = "phone";
            }
            String videoStr = uri.getQueryParameter("video");
            boolean video = TextUtils.equals(videoStr, "1");

            if (TextUtils.equals(totype, "phone")) {
                String rawPhoneNumberText = Objects.requireNonNull(to).trim();
                // A number such as "15551234" becomes "+15551234"; a number that already starts
                // with "+" is kept, after trimming.
                if (!rawPhoneNumberText.startsWith("+")) {
                    rawPhoneNumberText = "+" + rawPhoneNumberText;
                }
                String userUri = MtcUserUtils.formatUserUri("phone", rawPhoneNumberText);
                Person dummy = Person.create(userUri, null, null);
                // The Realm closes at the end of this block; the friend lookup and its conversion
                // to a Person both happen while it is still open.
                try (Realm realm = RealmHelper.getRealm()) {
                    ServerFriend friendToOpen = FriendOps.findOrUpdateFriend(realm, dummy, false);
                    // Only existing friends are called; anyone else makes the link unhandled.
                    if (friendToOpen == null || !friendToOpen.isFriend()) {
                        return false;
                    }
                    Person friendToCall = Person.fromServerFriend(friendToOpen);
                    // selectRoute picks the permission route from the video flag; a denied state
                    // throws in requirePermission, and onErrorResumeWith turns that into a silent
                    // completion, so no call starts. Otherwise zipWith pairs the single permission
                    // result with the holder of activity, person and (video, from), and
                    // openContactCard starts the call.
                    Observable.just(new TripleHolder(video, activity))
                            .flatMap(input -> selectRoute(input))
                            .map(state -> requirePermission((PermissionHelper.PermissionState) state))
                            .zipWith(Observable.just(new TripleHolder(activity, friendToCall, new TripleHolder(video, from))),
                                    (ok, holder) -> selectSecond((Boolean) ok, (TripleHolder) holder))
                            .doOnNext(input -> openContactCard((TripleHolder) input))
                            .onErrorResumeWith(Observable.empty())
                            .compose(activity.bindUntilEvent(LifecycleEvent.DESTROY))
                            .subscribe();
                }
                return true;
            }
            return false;
        } else if (path.startsWith("/j/")) {
            List<String> paths = uri.getPathSegments();
            if (paths.size() <= 1) {
                return false;
            }
            // "/j/<id>" is handled only in family mode; in other modes this branch falls through
            // to the final return false.
            if (StoreChannel.isFamilyMode()) {
                String familyId = paths.get(1);
                if (TextUtils.isEmpty(familyId)) {
                    return false;
                }
                // The family id is compared ignoring case; the user's own family opens the main
                // screen's more tab, and any other id opens the join-family screen by class name
                // with the id as an extra.
                if (familyId.equalsIgnoreCase(JTProfileManager.getInstance().getFamilyId())) {
                    activity.startActivity(MainSupportActivity.createIntentForTab(activity, MainSupportActivity.tabMore));
                } else {
                    Intent intent = new Intent();
                    intent.setClassName(activity, "com.zenrimex.cyvabex.ui.JTFamilyJoinFamilySupportActivity");
                    intent.putExtra("arg_family_id", familyId);
                    activity.startActivity(intent);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * http and https links pass only for the app's domain whatever the channel; any other scheme
     * must match the one fixed for the store channel, with kids mode checked before family mode.
     */
    public static boolean isAppScheme(Uri uri) {
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            String host = uri.getHost();
            // Only the domain itself or one of its subdomains
            return !TextUtils.isEmpty(host)
                    && (host.equals("messenger.example") || host.endsWith(".messenger.example"));
        } else if (StoreChannel.isKidsMode()) {
            return "justalkids".equals(uri.getScheme());
        } else if (StoreChannel.isFamilyMode()) {
            return "justalkfamily".equals(uri.getScheme());
        } else {
            return "cyvabex".equals(uri.getScheme());
        }
    }

    /**
     * The holder's first slot must be a Boolean video flag and its second a FragmentActivity. A
     * video call only checks the current permissions, while a voice call requests them.
     */
    public static ObservableSource selectRoute(TripleHolder video) {
        if ((Boolean) video.getFirst()) {
            return PermissionHelper.Companion.checkPermissions((FragmentActivity) video.getSecond());
        } else {
            return PermissionHelper.Companion.requestPermissions((FragmentActivity) video.getSecond());
        }
    }

    /**
     * Throwing rather than emitting false makes the chain fail, which is how a denied call stops
     * in handleUri.
     */
    public static Boolean requirePermission(PermissionHelper.PermissionState state) {
        if (!state.granted) {
            throw Exceptions.propagate(new ErrorCodeException("permission is not allowed"));
        }
        return Boolean.TRUE;
    }

    /**
     * Zip combiner that drops the permission flag, which is always TRUE by this point, and keeps
     * the holder.
     */
    public static TripleHolder selectSecond(Boolean o, TripleHolder t) {
        return t;
    }

    /**
     * Starts the call: the holder's first slot is the Context, the second is the Person, and the
     * third is a nested holder of the video flag and the "from" source.
     */
    public static void openContactCard(TripleHolder activity) {
        CallHelper.INSTANCE.startCall(
                (Context) activity.getFirst(),
                (Person) activity.getSecond(),
                (Boolean) ((TripleHolder) activity.getThird()).getFirst(),
                (String) ((TripleHolder) activity.getThird()).getSecond()
        );
    }

    /**
     * Waits 1.2 seconds, checks login, shows a loading dialog on the main thread, then looks the
     * id up. retry(2) resubscribes up to two more times, repeating the delay, the login check and
     * the dialog. After a final failure a network error shows, the chain completes empty, and
     * doFinally dismisses the dialog.
     */
    public static void handleInviteLink(BaseActionBarActivity activity, String inviter) {
        Observable.just(inviter)
                .delay(1200L, TimeUnit.MILLISECONDS)
                .map(account -> requireLogin(account))
                .observeOn(Schedulers.INSTANCE.main())
                .doOnNext(new ValuePair(activity) {
                    @Override
                    public void accept(Object o) {
                        showLoading((String) o);
                    }

                    public void showLoading(String id) {
                        MessageDialogFragment.Companion.showLoading((FragmentActivity) getFirst(),
                                ((BaseActionBarActivity) getFirst()).getString(R.string.contacting));
                    }
                })
                .flatMap(account -> resolveFriend((String) account))
                .retry(2L)
                .doOnNext(new ValuePair(activity) {
                    @Override
                    public void accept(Object o) {
                        openPersonCard((ServerFriend) o);
                    }

                    public void openPersonCard(ServerFriend user) {
                        Person person = Person.fromServerFriend(user).withFrom("Invite Link")
                                .withFromPage("Invite Link").withPreviousPage("Invite Link");
                        // People who are neither friends nor blacklisted get the invite card;
                        // friends and blacklisted people get the relation details screen.
                        if (!user.isFriend() && !user.isBlacklist()) {
                            InviteInfoFragment.Companion.show((FragmentActivity) getFirst(), person);
                        } else {
                            JTRelationDetailsSupportFragment.Companion.open((Activity) getFirst(), person);
                        }
                    }
                })
                .doOnError(new ValuePair(activity) {
                    @Override
                    public void accept(Object o) {
                        showError((Throwable) o);
                    }

                    public void showError(Throwable throwable) {
                        // The throwable is not inspected, so a missing login and a failed lookup
                        // show the same network error.
                        MessageUtils.showErrorMessage(R.string.network_error);
                    }
                })
                .onErrorResumeWith(Observable.empty())
                .doFinally(new TwoValueHolder(activity) {
                    @Override
                    public void run() {
                        // doFinally also runs when the chain is disposed on destroy, so the dialog
                        // is dismissed on every path.
                        MessageDialogFragment.Companion.dismissLoading((FragmentActivity) getFirst());
                    }
                })
                .compose(activity.bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    public static String requireLogin(String param) {
        // Throwing makes handleInviteLink fail before the loading dialog appears, which then ends
        // in its error message.
        if (!MtcDelegate.isLoggedIn()) {
            throw Exceptions.propagate(new ErrorCodeException("not logined"));
        }
        return param;
    }

    public static ObservableSource resolveFriend(String account) {
        // A new validator is created for each lookup.
        return FriendLookup.findFriendByCyvaBexId(new AccountNameValidator(), account);
    }

    public static void openPersonChat(BaseActionBarActivity activity, PeopleGroup empty) {
        // Opens the first picked person's chat, so the group must hold at least one person.
        NavigationUtils.openChat(activity, (Person) empty.getPeople().get(0));
    }

    public static void openParentalLink(BaseActionBarActivity activity, String finalCyvabexUrl) {
        // The page opens only once the parental-control stream emits; passSecond ignores the
        // emitted value, so any emission opens it.
        ProHelper.getInstance()
                .requestParentalControl(activity, JTKidsParentControlManager.JTKidsParentControlFrom.ClickLink)
                .zipWith(Observable.just(new TripleHolder(activity, finalCyvabexUrl)), (ok, url) -> passSecond(ok, url))
                .doOnNext(input -> openWebView(input))
                .subscribe();
    }

    public static TripleHolder passSecond(Boolean o, TripleHolder t) {
        return t;
    }

    public static void openWebView(TripleHolder input) {
        // The holder's first slot is the Context and its second the URL.
        WebViewActivity.start((Context) input.getFirst(), (String) input.getSecond());
    }

    /** openConfByNumber under the name that the meeting screen's join button calls. */
    public static void copyConfNumber(RxAppCompatActivity activity, String confNumber) {
        openConfByNumber(activity, confNumber);
    }

    /** openConfByNumber under the names that the scheduled-meeting screens call. */
    public static void openZalvoVo(RxAppCompatActivity activity, String confNumber) {
        openConfByNumber(activity, confNumber);
    }

    /**
     * Another alias that delegates straight to openConfByNumber.
     */
    public static void joinConf(RxAppCompatActivity activity, String confNumber) {
        openConfByNumber(activity, confNumber);
    }

    public static void openConfByNumber(RxAppCompatActivity activity, String confNumber) {
        String uid = null;
        // The current meeting is read only when one is active; its uid is reused only if its
        // number equals the requested one, otherwise uid stays null.
        if (ConfManager.getInstance().hasOtherConf(false)) {
            ConfInfo confInfo = ConfManager.getInstance().getCurrentConf();
            if (TextUtils.equals(confNumber, confInfo.getConfNumber())) {
                uid = confInfo.getUid();
            }
        }

        // A denied permission stops the chain. needsShare then lets it continue only when
        // CallHelper reports no availability for the activity and uid, so an available call skips
        // the join.
        PermissionHelper.Companion.requestPermissions(activity)
                .filter(o -> isPermissionGranted(o))
                .zipWith(Observable.just(new TripleHolder(activity, uid)),
                        (ok, ids) -> passThroughSecond(ok, ids))
                .filter(k -> needsShare(k))
                .zipWith(Observable.just(confNumber), (k, j) -> buildConfQuery(k, j))
                .doOnNext(j -> queryConfList(j))
                .subscribe();
    }

    public static boolean isPermissionGranted(PermissionHelper.PermissionState p) {
        return p.granted;
    }

    public static TripleHolder passThroughSecond(PermissionHelper.PermissionState ok, TripleHolder t) {
        return t;
    }

    public static boolean needsShare(TripleHolder k) {
        // The holder's first slot is the activity and its second the uid, which may be null.
        return !CallHelper.INSTANCE.isAvailable((Context) k.getFirst(), (String) k.getSecond());
    }

    public static ConfQuery buildConfQuery(TripleHolder k, String j) {
        // Only the meeting number is used, set as the query name; the holder is ignored.
        return new ConfQuery().setName(j);
    }

    public static void queryConfList(ConfQuery j) {
        // Any talkie session is stopped before the meeting is joined.
        TalkieHelper.INSTANCE.stopTalkie();
        ConfManager.getInstance().joinConf(j);
    }

    public static void showErrorToast(Context context, int errorCode) {
        // Codes 2 and 3 show the disconnect tip, 15 shows the room-full tip, and every other code
        // shows the generic network error.
        if (errorCode == 2 || errorCode == 3) {
            MessageUtils.showErrorMessage(context.getString(R.string.join_failed_tip_network_disconnect));
        } else if (errorCode == 15) {
            MessageUtils.showErrorMessage(context.getString(R.string.join_failed_tip_room_full));
        } else {
            MessageUtils.showErrorMessage(context.getString(R.string.network_error));
        }
    }

    /** handleWebLink for a scanned code's link. */
    public static Observable<Boolean> handleLink(FragmentActivity context, String url) {
        return handleWebLink(context, url);
    }

    public static Observable<Boolean> handleWebLink(FragmentActivity context, String url) {
        Uri uri = Uri.parse(url);
        // Only the two web-view hosts are handled; any other link, or one without "fid", yields
        // false.
        if (!isWebViewHost(uri)) {
            return Observable.just(Boolean.FALSE);
        }

        String code = uri.getQueryParameter("fid");
        if (!TextUtils.isEmpty(code)) {
            return verifyQrLink(context, code);
        }

        return Observable.just(Boolean.FALSE);
    }

    public static Observable verifyQrLink(FragmentActivity context, String code) {
        VerifyQRCodeBody body = new VerifyQRCodeBody(code);
        // The server call runs off the main thread and delivers on the main thread. zipWith fills
        // the holder's empty first slot with the response, giving (response, context, code) to
        // handleQrCode. TRUE means handled, even when only an error message was shown; FALSE means
        // not a known code; codes -116 and -150 stay errors for the caller.
        return ApiClientHelper.Companion.getService().verifyQRCodeLink(body)
                .compose(NetworkTransformers.ioToMainTransformer())
                .zipWith(Observable.just(new TripleHolder(null, context, code)),
                        (resp, holder) -> withQrResponse(resp, holder))
                .flatMap(input -> handleQrCode(input))
                .doOnError(throwable -> logQrError((Throwable) throwable))
                .onErrorResumeNext(new KeyValuePair(context) {
                    @Override
                    public Object apply(Object o) {
                        return handleError((Throwable) o);
                    }

                    public Observable handleError(Throwable throwable) {
                        // Errors other than ErrorCodeException show a generic error and count as
                        // handled.
                        if (!(throwable instanceof ErrorCodeException)) {
                            MessageUtils.showErrorMessage(R.string.xmpp_error);
                            return Observable.just(Boolean.TRUE);
                        }
                        int errorCode = ((ErrorCodeException) throwable).getReason();
                        // -116 comes from handleQrCode for unsupported types, and both dialogs
                        // below end in -150, so these reach the caller as errors.
                        if (errorCode == -116 || errorCode == -150) {
                            return Observable.error(throwable);
                        }

                        // -137 is reported as not handled, with no message.
                        if (errorCode == -137) {
                            return Observable.just(Boolean.FALSE);
                        }

                        // -149 comes from handleQrCode for parent-account codes in kids mode; the
                        // dialog names both apps, and confirming turns into error -150.
                        if (errorCode == -149) {
                            ConfirmDialog dialog = new ConfirmDialog.Builder((FragmentActivity) getFirst())
                                    .setTitle(((FragmentActivity) getFirst()).getString(R.string.tip_need_select_vip,
                                            ((FragmentActivity) getFirst()).getString(R.string.app_name_kids),
                                            ((FragmentActivity) getFirst()).getString(R.string.app_name_pro)))
                                    .setConfirmText(((FragmentActivity) getFirst()).getString(R.string.ok))
                                    .build();

                            return dialog.observe()
                                    .flatMap(ok -> errorOnConfirm(ok));
                        } else if (errorCode == 1041) {
                            ConfirmDialog dialog = new ConfirmDialog.Builder((FragmentActivity) getFirst())
                                    .setTitle(((FragmentActivity) getFirst()).getString(R.string.sign_in_failed_region))
                                    .setConfirmText(((FragmentActivity) getFirst()).getString(R.string.ok))
                                    .build();

                            return dialog.observe()
                                    .flatMap(ok -> errorOnCancel(ok));
                        }

                        // Every other code shows the generic error and counts as handled.
                        MessageUtils.showErrorMessage(R.string.xmpp_error);
                        return Observable.just(Boolean.TRUE);
                    }

                    // Both dialog results map to the same -150 error, whatever value the dialog
                    // emits.
                    public ObservableSource errorOnConfirm(Boolean ok) {
                        return Observable.error(new ErrorCodeException(-150));
                    }

                    public ObservableSource errorOnCancel(Boolean ok) {
                        return Observable.error(new ErrorCodeException(-150));
                    }
                });
    }

    public static ObservableSource handleQrCode(TripleHolder result) {
        // The code type decides the route. A thrown error goes to the doOnError and
        // onErrorResumeNext steps in verifyQrLink.
        String type = ((VerifyQRCodeResponse) result.getFirst()).getInfo().getCodeType();
        if ("joinGroup".equals(type)) {
            if (!AppPlatformKt.isAlwaysEnabled()) {
                // Group codes need the platform check; otherwise -116 is thrown.
                throw Exceptions.propagate(new ErrorCodeException(
                        -116,
                        "unSupport QR code type:" + type
                ));
            }
            joinGroupFromQr((Activity) result.getSecond(), (VerifyQRCodeResponse) result.getFirst());
            return Observable.just(Boolean.TRUE);
        } else if (ParentAccountQRCodeHelperKt.isParentAccountType(type)) {
            // Parent-account codes throw -149 in kids mode and -116 on a legacy platform;
            // otherwise they are handed over with the activity and the scanned code.
            if (StoreChannel.isKidsMode()) {
                throw Exceptions.propagate(new ErrorCodeException(
                        -149,
                        "wrong app with QR code type:" + type
                ));
            } else if (!AppPlatformKt.isNotLegacyPlatform()) {
                throw Exceptions.propagate(new ErrorCodeException(
                        -116,
                        "unSupport QR code type:" + type
                ));
            }
            return ParentAccountQRCodeHelperKt.handleParentAccountQr((VerifyQRCodeResponse) result.getFirst(),
                    (FragmentActivity) result.getSecond(), (String) result.getThird());
        } else {
            // Unknown code types yield FALSE, i.e. not handled.
            return Observable.just(Boolean.FALSE);
        }
    }

    public static void logQrError(Throwable throwable) {
        LogUtil.e("JTAppLink", "handle QR code failed", throwable);
    }

    public static void joinGroupFromQr(Activity activity, VerifyQRCodeResponse response) {
        // The group payload and sender name come from the response's info map, and the sender uid
        // from the info itself.
        String payload = (String) response.getInfo().getInfo().get("groupInfo");
        String senderUid = response.getInfo().getUid();
        String senderName = (String) response.getInfo().getInfo().get("senderName");

        // The group payload goes through checkServerGroupInviteInfoJson before parsing. A payload that parses to
        // null throws at requireNonNull.
        payload = MessageManager.checkServerGroupInviteInfoJson(payload);
        ServerGroupInviteInfo info = JsonParser.fromJson(payload, ServerGroupInviteInfo.class);
        Objects.requireNonNull(info);
        info.setSenderUid(senderUid);
        info.setSenderDisplayName(senderName);

        String groupId = info.getGroupId();
        ServerGroup group = null;
        try (Realm realm = RealmHelper.getRealm()) {
            ServerGroup tmp = ServerGroupQueries.INSTANCE.findServerGroup(realm, groupId);
            if (tmp != null) {
                // The group is copied out of the Realm because the Realm closes at the end of this
                // block, and a managed object would be unusable after that.
                group = realm.copyFromRealm(tmp);
            }
        }
        if (group != null) {
            // A group already stored locally opens its details; an unknown group opens the join
            // preview instead.
            JTRelationDetailsSupportFragment.Companion.open(activity, Person.fromServerGroup(group));
        } else {
            String groupName = info.getGroupName();
            String payloadJson = GroupCallLogFactory.toGroupShareJson(info);
            // The preview gets a call log built from the invite, stamped with server time and
            // given a fresh random UUID each time.
            GroupJoinPreviewActivity.start(activity, CallLog.create(
                    null, -1, groupId, null, groupName,
                    "GroupShare",
                    activity.getString(R.string.message_group_invite, activity.getString(R.string.message_join_group_with_name, groupName)),
                    payloadJson, TimestampSync.INSTANCE.getServerTime2(),
                    senderUid, senderName, UUID.randomUUID().toString(), false));
        }
    }

    public static boolean isWebViewHost(Uri uri) {
        // A URI without a host matches neither constant and returns false.
        return BaseWebViewActivity.HOST_WEBVIEW.equals(uri.getHost()) || BaseWebViewActivity.HOST_WEBVIEW_ALT.equals(uri.getHost());
    }

    private static boolean isOwnWebLink(Uri uri) {
        String scheme = uri.getScheme();
        // Only http and https links qualify; then either a web-view host or the app's own domain
        // passes.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return false;
        }
        return isWebViewHost(uri) || isAppScheme(uri);
    }

    public static TripleHolder withQrResponse(VerifyQRCodeResponse first, TripleHolder t) {
        // The returned holder carries the server response in its first slot, next to the context
        // and code already in it.
        return t.setFirst(first);
    }
}
