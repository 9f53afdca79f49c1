/*
 * Wraps a native calling SDK in static state and drives its sign-in lifecycle. initCli creates the
 * working directories, sets logging options and initializes the SDK, and also subscribes to
 * network changes. cliOpen or openWithUser opens an account profile and writes its identity, and
 * cliLogin2 pushes device properties, starts the client and begins login. The SDK's results arrive
 * as local broadcasts wired up in registerReceivers; these feed onLoginOk, onLoginFailed and
 * onLogouted, which all go through setState. setState maps the state to a state type posted on the
 * EventBus and notifies every StateListener, while relogin and network-change messages run on the
 * main looper through mainHandler.
 */
package app.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.net.ConnectivityManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import account.EventBus;
import account.store.AppSettings;
import app.analytics.events.EventTracker;
import app.config.ConfigManager;
import app.event.ActiveStateMessage;
import app.event.CallModeEvent;
import app.event.CallQualityEvent;
import app.event.DefaultStateMessage;
import app.event.NoopEvent;
import app.event.ReadyStateMessage;
import app.message.MainRealmHelper;
import app.push2.NetChangedEvent;
import app.res.StringIds;
import app.util2.LogUtil;
import app.util2.StoreChannel;
import app.util2.SystemServices;
import crashlog.Logger;
import kotlin.Unit;
import com.getkeepsafe.relinker.ReLinker;
import service.ServiceHub;

import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.settings.EnvironmentActivity;
import com.zenrimex.cyvabex.ui.settings.VideoFormatsNavFragment;
import com.cyvabex.cloud.avatar.ZpandDevice;
import com.cyvabex.cloud.avatar.ZpandTimer;
import com.cyvabex.cloud.lemon.MtcCallDb;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliCfg;
import com.cyvabex.cloud.lemon.MtcCliDb;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcImDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcProfDb;
import com.cyvabex.cloud.lemon.MtcProvDb;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.ui.MtcNotify;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class MtcDelegate {
    /**
     * A copy-on-write list lets a listener add or remove itself while notifyStateChanged or
     * notifyNetChanged is iterating, because iteration walks a snapshot.
     */
    public static final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Message code for delayed relogins on mainHandler. It must stay distinct from MSG_NET_CHANGE
     * (8), because handleMessage, hasMessages and removeMessages all select messages by this code.
     */
    private static final int MSG_RELOGIN = 12;
    public static int stateType = 1;
    /**
     * Mode 5 is also the value onLogouted restores. setMode posts ActiveStateMessage only for mode
     * 4.
     */
    public static int mode = 5;
    /**
     * Starts at 0, which is none of 15 to 18, so the first setState call with any of those always
     * passes the equality check.
     */
    public static int state = 0;

    /**
     * Account name last passed to the SDK's open call. Opening a different name resets
     * provisionStale to false.
     */
    public static String lastAccount;
    public static boolean provisionStale;
    /**
     * 0 means no relogin backoff is in progress. scheduleRelogin grows this value and
     * cancelRelogin resets it.
     */
    public static long reloginTimeoutMs = 0;
    /**
     * Written only by initCli. It stays 0 until then.
     */
    public static int initState = 0;
    /**
     * Built when the class loads. Its HandlerThread is started here and never quit in this class.
     */
    public static Handler workHandler = createWorkHandler();
    public static Handler mainHandler = new MessageHandler();
    // -1: unknown, -2: unavailable
    public static int netType = -1;
    /**
     * Held statically so registerReceivers creates and registers each receiver once; the null
     * checks skip receivers that already exist.
     */
    public static BroadcastReceiver loginOkReceiver;
    public static BroadcastReceiver loginFailReceiver;
    public static BroadcastReceiver logoutReceiver;
    public static BroadcastReceiver loggedOutReceiver;

    /**
     * The contains check keeps one entry per listener; a second entry would get every notification
     * twice.
     */
    public static void addListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs listeners on the caller's thread, which is the main thread when the call comes from a
     * local broadcast or a mainHandler message.
     */
    public static void notifyStateChanged(int state) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(state);
        }
    }

    public static void notifyNetChanged(int type, int oldType) {
        for (StateListener listener : listeners) {
            listener.onNetTypeChanged(type, oldType);
        }
    }

    /**
     * Passes forced=true with code 0 and no reason, so onLogouted clears local state without
     * sending the analytics event.
     */
    public static void forceLogout() {
        onLogouted(true, 0, null);
    }

    /**
     * State 17 makes setState post a CallModeEvent carrying statCode, through state type 2.
     */
    private static void onLoginFailed(int statCode) {
        LogUtil.debug("MtcDelegate", "login fail: statCode=" + statCode);
        setState(17, statCode);
    }

    /**
     * When the SDK's uid differs from the stored one, the realm for the old and new uid is
     * released before the new login is saved. Pending relogins are cancelled, and state 16 posts
     * DefaultStateMessage through state type 3. During a reconnect the state type is then set back
     * to 1, which overrides the 3 that setState just posted.
     */
    private static void onLoginOk() {
        LogUtil.debug("MtcDelegate", "loginOk");
        String uid = AppSettings.getLoginUid();
        String newUid = MtcUe.Mtc_UeGetUid();
        if (!newUid.equals(uid)) {
            MainRealmHelper.INSTANCE.releaseMainRealm(newUid, uid);
        }
        setLoginedUser(MtcProf.Mtc_ProfGetCurUser(), newUid);
        cancelRelogin();
        setState(16, 0);
        if (MtcCli.Mtc_CliIsReconning()) {
            setStateType(1, 0);
        }
    }

    /**
     * A successful SDK logout completes later through the logout broadcast. If the SDK rejects the
     * call, forceLogout is posted to the main thread so local state is still cleared.
     */
    public static void logout() {
        LogUtil.debug("MtcDelegate", "logout");
        if (MtcCli.Mtc_CliLogout() != MtcConstants.ZOK) {
            mainHandler.post(MtcDelegate::forceLogout);
        }
    }

    /**
     * Mode is reset directly, with no event, unlike setMode. Only non-forced logouts are tracked.
     * The saved login is cleared and state 18 is set. The CallQualityEvent is posted even when
     * state was already 18 and setState returned early.
     */
    private static void onLogouted(boolean forced, int statCode, String reason) {
        LogUtil.debug("MtcDelegate", "logouted: active=" + forced + ", statCode=" + statCode + ", reason=" + reason);

        mode = 5;
        if (!forced) {
            EventTracker.trackWithPairs("logouted", "reason", reason, "error", String.valueOf(statCode));
        }
        setLoginedUser(null, null);
        setState(18, statCode);
        EventBus.INSTANCE.post(new CallQualityEvent(statCode));
    }

    public static int getState() {
        return state;
    }

    // 16: logged in
    public static boolean isLoggedIn() {
        return state == 16;
    }

    /**
     * Only -2 counts as unavailable, so the initial unknown value -1 is reported as available.
     */
    public static boolean isNetAvailable() {
        return netType != -2;
    }

    public static boolean isNetworkAvailable() {
        return isNetAvailable();
    }

    /**
     * Push registration needs a signed-in client: JTApp starts it on login, and a push error
     * restarts it only while the client is still signed in.
     */
    public static boolean isPushEnabled() {
        return isLoggedIn();
    }

    /**
     * The result of the client's initialization in initCli: 0 until it runs and when it succeeds,
     * -1 when the SDK refused to initialize.
     */
    public static int getInitState() {
        return initState;
    }

    public static int getNetType() {
        return netType;
    }

    /**
     * Any failure, including a missing connectivity service, is reported as not metered.
     */
    public static boolean isNetworkMetered() {
        try {
            return ConnectivityManagerCompat.isActiveNetworkMetered(SystemServices.getConnectivityManager(JTApp.context));
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int getMode() {
        return mode;
    }

    public static int getStateType() {
        return stateType;
    }

    /**
     * Values between 1 and 255 map to mobile subtypes, for example 3 gives "ANET_MOBILE_3". Other
     * values fall through to a plain name, so 300 gives "ANET_300" and -5 gives "ANET_-5".
     */
    public static String netTypeName(int type) {
        switch (type) {
            case -1:
                return "ANET_UNKNOWN";
            case -2:
                return "ANET_UNAVAILABLE";
            case 0:
                return "ANET_MOBILE";
            case 256:
                return "ANET_WIFI";
        }
        if (type > 0 && type < 256) {
            return "ANET_MOBILE_" + type;
        } else {
            return "ANET_" + type;
        }
    }

    public static void setStateType(int type, int statCode) {
        // The field is set before posting, so a subscriber that reads getStateType during the
        // event sees the new value.
        stateType = type;
        Object event;
        // 1 (not connected) posts the ready message, 2 posts the call mode event carrying
        // statCode, and any other value (3: logged in) posts the default message, which the login
        // flows and the request transformers wait for.
        switch (stateType) {
            case 1:
                event = new ReadyStateMessage();
                break;
            case 2:
                event = new CallModeEvent(statCode);
                break;
            default:
                event = new DefaultStateMessage();
        }
        EventBus.INSTANCE.post(event);
    }

    /**
     * Every call posts an event, even when the mode is unchanged.
     */
    public static void setMode(int mode) {
        MtcDelegate.mode = mode;
        Object event;
        if (MtcDelegate.mode == 4) {
            event = new ActiveStateMessage();
        } else {
            event = new NoopEvent();
        }
        EventBus.INSTANCE.post(event);
    }

    /**
     * Called with null and null on logout to clear the stored login.
     */
    public static void setLoginedUser(String user, String uid) {
        LogUtil.debug("MtcDelegate", "setLoginedUser:" + user + ", " + uid);
        AppSettings.saveLogin(user, uid);
    }

    /**
     * A repeated state returns early with no event and no listener call. Two failures in a row
     * with different codes therefore post only the first code. State 15 changes no state type; it
     * only stores the state and notifies listeners.
     */
    public static void setState(int state, int statusCode) {
        LogUtil.debug("MtcDelegate", "setState:" + state + " statCode:" + statusCode + " sState:" + MtcDelegate.state);
        if (MtcDelegate.state == state) {
            // nothing changed, do nothing
            return;
        }
        MtcDelegate.state = state;
        // 16: login ok, 17: login failed, 18: logged out
        if (state == 16) {
            setStateType(3, 0);
        } else if (state == 17 || state == 18) {
            setStateType(2, statusCode);
        }

        notifyStateChanged(state);
    }


    /**
     * Opens the auto-login account. If the SDK has lost the stored id type or id, they are rebuilt
     * from the account name and written back with setUserId. The app version and the provision are
     * then saved.
     */
    public static void cliOpen(Context ctx) {
        String name = AppSettings.getAutoLogin();
        Logger.setUserId(name);
        LogUtil.debug("MtcDelegate", "cliOpen(" + name + "):" + MtcCli.Mtc_CliOpen(name));
        if (!name.equals(lastAccount)) {
            lastAccount = name;
            provisionStale = false;
        }
        String idType = MtcUeDb.Mtc_UeDbGetIdTypeX();
        String id = MtcUeDb.Mtc_UeDbGetId();
        if (TextUtils.isEmpty(idType) || TextUtils.isEmpty(id)) {
            // The name uses the form openWithUser builds: "email)a@b" splits into "email" and
            // "a@b". A name with no ")" or with more than one, such as "12345", is treated as a
            // phone number as a whole.
            String[] array = name.split("\\)");
            if (array.length == 2) {
                idType = array[0];
                id = array[1];
            } else {
                idType = "phone";
                id = name;
            }
            LogUtil.error("MtcDelegate", "user provision lost");
            setUserId(idType, id);
        }
        MtcProfDb.Mtc_ProfDbSetAppVer(String.valueOf(DeviceInfoKt.getVersionCode(ctx)));
        MtcProf.Mtc_ProfSaveProvision();
    }

    public static void refreshCli() {
        MtcCli.Mtc_CliRefresh();
    }

    public static String getAppName(Context ctx) {
        return ctx.getString(StringIds.appName);
    }

    public static String getFilesPath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath() + File.separatorChar + getAppName(ctx);
    }

    public static String logDir;

    /**
     * The path is cached in a static after the first call, so later calls ignore their context.
     * Directory and .nomedia creation errors are swallowed, and the path is returned either way.
     */
    public static String getLogDir(Context ctx) {
        if (logDir == null) {
            String appName = getAppName(ctx);
            logDir = ctx.getFilesDir().getAbsolutePath() + File.separatorChar + appName + "/log";
            try {
                File f = new File(logDir);
                if (!f.exists()) {
                    f.mkdirs();
                }
                f = new File(f, ".nomedia");
                if (!f.exists()) {
                    f.createNewFile();
                }
            } catch (Exception ignored) {
            }
        }
        return logDir;
    }

    public static String getCrashLogDir(Context ctx) {
        return getLogDir(ctx) + "/crash";
    }

    /**
     * Loads the native libraries zmf and then mtc through ReLinker, which handles native library
     * loading for the app.
     */
    public static void initLogging(Context ctx) {
        ReLinker.loadLibrary(ctx, "zmf");
        ReLinker.loadLibrary(ctx, "mtc");
    }

    /**
     * Backoff doubles from 2 s: 2, 4, 8, 16, 32, 64 and then 128 s. Once the value reaches 128000
     * the condition fails, so it stays there. The context rides in msg.obj to relogin.
     */
    public static void scheduleRelogin(Context context) {
        if (reloginTimeoutMs == 0) {
            reloginTimeoutMs = 2 * 1000;
        } else if (reloginTimeoutMs < 64 * 2000) {
            reloginTimeoutMs *= 2;
        }
        LogUtil.debug("MtcDelegate", "sReloginTimeoutMilliseconds:" + reloginTimeoutMs);
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_RELOGIN, context), reloginTimeoutMs);
    }

    /**
     * The backoff resets only if a relogin message is still queued. After a relogin has already
     * fired, the next scheduleRelogin keeps doubling.
     */
    public static void cancelRelogin() {
        if (mainHandler.hasMessages(MSG_RELOGIN)) {
            LogUtil.debug("MtcDelegate", "cancelRelogin:" + reloginTimeoutMs);
            mainHandler.removeMessages(MSG_RELOGIN);
            reloginTimeoutMs = 0;
        }
    }

    /**
     * relogin checks this so that it does not log in while a network change is still waiting out
     * its delay.
     */
    public static boolean hasPendingNetChange() {
        return mainHandler.hasMessages(MSG_NET_CHANGE);
    }

    private static final int MSG_NET_CHANGE = 8;

    /**
     * Debounces network reports: each call drops the pending message and restarts a 3 s delay, so
     * a burst of changes delivers only the last type. It returns a Unit so it fits the Kotlin
     * observer lambda in initCli.
     */
    public static Unit scheduleNetChange(Integer newType) {
        mainHandler.removeMessages(MSG_NET_CHANGE);
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(MSG_NET_CHANGE, newType), 3000);
        return null;
    }

    /**
     * An event is posted on any change, including the first report after -1. The first report only
     * records the type, with no log, no relogin cancel and no listener call. Example: -1 to 256
     * posts and stores. Then 256 to -2 posts, cancels relogin and notifies listeners.
     */
    private static void onNetChanged(int newType) {
        if (netType != newType) {
            EventBus.INSTANCE.post(new NetChangedEvent(newType, netType));
        }
        int oldType = netType;
        if (oldType == -1) {
            netType = newType;
            return;
        }
        netType = newType;
        LogUtil.debug("MtcDelegate", "netChanged " + netTypeName(oldType) + "->" + netTypeName(netType) + " state:" + getState());
        // A report of -2 cancels relogin even when the type was already -2.
        if (netType == -2 || netType != oldType) {
            cancelRelogin();
        }
        if (netType != oldType) {
            notifyNetChanged(netType, oldType);
        }
    }


    /**
     * The relogin is dropped, not rescheduled, if a network change is pending or the state is no
     * longer 17.
     */
    private static void relogin(Context ctx) {
        LogUtil.debug("MtcDelegate", "relogin");
        if (!hasPendingNetChange() && getState() == 17) {
            cliLogin2(ctx, 0);
        }
    }

    /**
     * Bound to the main looper, so relogin and onNetChanged always run on the main thread whatever
     * thread sent the message.
     */
    public static class MessageHandler extends Handler {

        public MessageHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RELOGIN:
                    relogin((Context) msg.obj);
                    break;
                case MSG_NET_CHANGE:
                    onNetChanged((Integer) msg.obj);
                    break;
            }
        }
    }

    /**
     * Each call starts a new thread.
     */
    public static Handler createWorkHandler() {
        HandlerThread handlerThread = new HandlerThread("JTHandlerThread");
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    /**
     * Every login first pushes the full device and call configuration and starts the client. State
     * 15 is set whatever Mtc_CliLogin returns; the return value is only logged.
     */
    public static void cliLogin2(Context ctx, int loginType) {
        setupDeviceInfo(ctx);
        LogUtil.debug("MtcDelegate", "cliLogin(" + loginType + "):" + MtcCli.Mtc_CliLogin(loginType, "0.0.0.0"));
        // 15: logging in
        setState(15, 0);
    }

    public static void cliLogin(Context ctx, int loginType) {
        cliLogin2(ctx, loginType);
    }

    /**
     * The root certificate is loaded only when a router TLS setting is present. It is read from
     * the asset Root.crt.der and passed base64-encoded without line breaks under the name "root".
     * Read errors are swallowed, so the tracked "tls" value shows whether TLS is configured, not
     * whether the certificate loaded.
     */
    public static void setupCallConfig(Context ctx) {
        MtcImDb.Mtc_ImDbSetAutoRecv(true);
        MtcCallDb.Mtc_CallDbSetAutoNotifyEnable(true);
        MtcCallDb.Mtc_CallDbSetEpRqstTimeout(6);
        MtcConfDb.Mtc_ConfDbSetUseUid(true);
        MtcCliDb.Mtc_CliDbSetAgentCallLevel(4L);
        MtcCliDb.Mtc_CliDbSetStsEnable(ConfigManager.isDbSetStsEnabled());

        boolean enabledTls = !TextUtils.isEmpty(ConfigManager.getRouterTls());
        if (enabledTls) {
            try (InputStream inputStream = new AssetFileDescriptor.AutoCloseInputStream(ctx.getAssets().openFd("Root.crt.der"))) {
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String cert = Base64.encodeToString(buffer, Base64.NO_WRAP);
                MtcCliDb.Mtc_CliDbSetTrustCert("root", cert);
            } catch (Throwable ignored) {
            }
        }
        EventTracker.trackPairs("tls", Boolean.toString(enabledTls));
    }

    /**
     * The app key, network, entry and device id go in first, then the device properties,
     * connection options and call settings. Mtc_CliStart runs last, after all of them are written.
     */
    public static void setupDeviceInfo(Context ctx) {
        // set app key
        MtcUeDb.Mtc_UeDbSetAppKey(EnvironmentActivity.EnvironmentFragment.getAppKey(ctx));

        String router = EnvironmentActivity.EnvironmentFragment.getRouter(ctx);
        MtcUeDb.Mtc_UeDbSetNetwork(router);
        LogUtil.debug("MtcDelegate", "DeviceInfo.ROUTER:" + router);

        // set access entry
        MtcUeDb.Mtc_UeDbSetEntry(EnvironmentActivity.EnvironmentFragment.getAccessEntry(ctx));

        // set device id
        String deviceId = DeviceInfoKt.resolveDeviceId(ctx);
        MtcCli.Mtc_CliApplyDevId(deviceId);
        LogUtil.debug("MtcDelegate", "DeviceInfo.DEVICE_ID:" + deviceId);

        // set language
        MtcCli.Mtc_CliSetProperty("DeviceInfo.LANG", LocaleUtils.getSystemLocale().toString());
        LogUtil.debug("MtcDelegate", "DeviceInfo.LANG:" + LocaleUtils.getSystemLocale());

        // set version/model/vendor
        String terminalSwVersion = android.os.Build.VERSION.RELEASE;
        MtcCli.Mtc_CliSetProperty("DeviceInfo.TERMINAL_SW_VERSION", terminalSwVersion);
        LogUtil.debug("MtcDelegate", "DeviceInfo.TERMINAL_SW_VERSION:" + terminalSwVersion);
        String terminalModel = android.os.Build.MODEL;
        MtcCli.Mtc_CliSetProperty("DeviceInfo.TERMINAL_MODEL", terminalModel);
        LogUtil.debug("MtcDelegate", "DeviceInfo.TERMINAL_MODEL:" + terminalModel);
        String terminalVendor = Build.MANUFACTURER;
        MtcCli.Mtc_CliSetProperty("DeviceInfo.TERMINAL_VENDOR", terminalVendor);
        LogUtil.debug("MtcDelegate", "DeviceInfo.TERMINAL_VENDOR:" + terminalVendor);
        String clientVer = String.valueOf(DeviceInfoKt.getVersionCode(ctx));
        MtcCliCfg.Mtc_CliCfgSetAppVer(clientVer);
        MtcCli.Mtc_CliSetProperty("DeviceInfo.CLIENT_VERSION", clientVer);
        LogUtil.debug("MtcDelegate", "DeviceInfo.CLIENT_VERSION:" + clientVer);
        String channel = StoreChannel.getChannel();
        MtcCli.Mtc_CliSetProperty("DeviceInfo.CLIENT_VENDOR", channel);
        LogUtil.debug("MtcDelegate", "DeviceInfo.CLIENT_VENDOR:" + channel);

        // set profile
        String platform = ProHelper.getInstance().getPlatform();
        MtcCli.Mtc_CliSetProperty("DeviceInfo.APP_PLATFORM", platform);
        LogUtil.debug("MtcDelegate", "DeviceInfo.APP_PLATFORM:" + platform);
        String product = ProHelper.getInstance().getProduct();
        MtcCli.Mtc_CliSetProperty("DeviceInfo.APP_PRODUCT", product);
        LogUtil.debug("MtcDelegate", "DeviceInfo.APP_PRODUCT:" + product);
        MtcCli.Mtc_CliSetProperty("DeviceInfo.APP_PACKAGE", DeviceInfoKt.getPackageName(ctx));
        LogUtil.debug("MtcDelegate", "DeviceInfo.APP_PACKAGE:" + DeviceInfoKt.getPackageName(ctx));

        MtcCliDb.Mtc_CliDbSetFirstConnType(ConfigManager.getFirstConnType());
        MtcCliDb.Mtc_CliDbSetAsyncDns(ConfigManager.isAsyncDns());
        MtcCliDb.Mtc_CliDbSetPathAlgoType(ConfigManager.getPathAlgoType());

        MtcCallDb.Mtc_CallDbSetDirectConnectEnable(true);
        MtcCallDb.Mtc_CallDbSetVideoMtuSize(1236);
        MtcCallDb.Mtc_CallDbSetVdcSend(true);
        MtcCallDb.Mtc_CallDbSetVdcRecv(true);
        VideoFormatsNavFragment.sHelper.apply();
        setupCallConfig(ctx);
        // start client
        LogUtil.debug("MtcDelegate", "cliStart:" + MtcCli.Mtc_CliStart());
    }

    /**
     * A phone id also sets the country code derived from the number, in both the UE auth data and
     * the profile. Unrecognized types are stored as a one-key JSON object, so ("custom", "x")
     * becomes {"custom":"x"}.
     */
    public static void setUserId(String idType, String id) {
        MtcUeDb.Mtc_UeDbSetIdTypeX(idType);
        if ("phone".equals(idType)) {
            MtcUeDb.Mtc_UeDbSetPhone(id);

            // set cloud profile user country code
            String countryCode = CountryManager.getCountryCodeOfNumber(id);
            MtcUeDb.Mtc_UeDbSetAuthCountryCode(countryCode);
            MtcProfDb.Mtc_ProfDbSetCountryCode(countryCode);

        } else if ("facebook".equals(idType)) {
            MtcUeDb.Mtc_UeDbSetFacebook(id);
        } else if ("username".equals(idType)) {
            MtcUeDb.Mtc_UeDbSetUserName(id);
        } else if ("google".equals(idType)) {
            MtcUeDb.Mtc_UeDbSetGoogle(id);
        } else if ("email".equals(idType)) {
            MtcUeDb.Mtc_UeDbSetEmail(id);
        } else if ("huawei".equals(idType)) {
            MtcUeDb.Mtc_UeDbSetHuawei(id);
        } else {
            try {
                JSONObject json = new JSONObject();
                json.put(idType, id);
                MtcUeDb.Mtc_UeDbSetUdids(json.toString());
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * Input that is not valid JSON returns with no change. A missing MtcUeIdTypeKey gives "",
     * which matches no case but still saves the provision. Each known type is cleared in both the
     * SDK and JTProfileManager. If the cleared type is the current id type, the user is logged
     * out.
     */
    public static void clearUserIds(String json) {
        String idType;
        try {
            JSONObject jsonObject = new JSONObject(json);
            idType = jsonObject.optString("MtcUeIdTypeKey");
        } catch (JSONException ignored) {
            return;
        }
        switch (idType) {
            case "phone":
                MtcUeDb.Mtc_UeDbSetPhone("");
                MtcUeDb.Mtc_UeDbSetAuthCountryCode("");
                MtcProfDb.Mtc_ProfDbSetCountryCode("");
                JTProfileManager.getInstance().setPhone("");
                JTProfileManager.getInstance().setUeCountryCode("");
                break;
            case "facebook":
                MtcUeDb.Mtc_UeDbSetFacebook("");
                JTProfileManager.getInstance().setUeFacebook("");
                break;
            case "google":
                MtcUeDb.Mtc_UeDbSetGoogle("");
                JTProfileManager.getInstance().setUeGoogle("");
                break;
            case "email":
                MtcUeDb.Mtc_UeDbSetEmail("");
                JTProfileManager.getInstance().setUeEmail("");
                break;
            case "huawei":
                MtcUeDb.Mtc_UeDbSetHuawei("");
                JTProfileManager.getInstance().setUeHuawei("");
                break;
        }
        MtcProf.Mtc_ProfSaveProvision();

        if (TextUtils.equals(idType, MtcUeDb.Mtc_UeDbGetIdTypeX())) {
            logout();
        }
    }

    /**
     * Builds the account name cliOpen later parses: phone uses the raw id, and other types give,
     * for example, "email)a@b". An empty id opens "". Unlike cliOpen, the provision is reset
     * before the identity is written.
     */
    public static void openWithUser(Context ctx, String idType, String id) {
        String user = "";
        if (!TextUtils.isEmpty(id)) {
            if ("phone".equals(idType)) {
                user = id;
            } else {
                user = idType + ")" + id;
            }
        }
        Logger.setUserId(user);
        LogUtil.debug("MtcDelegate", "cliOpen(" + user + "):" + MtcCli.Mtc_CliOpen(user));
        if (!user.equals(lastAccount)) {
            lastAccount = user;
            provisionStale = false;
        }
        MtcProf.Mtc_ProfResetProvision();
        setUserId(idType, id);
        MtcProfDb.Mtc_ProfDbSetAppVer(String.valueOf(DeviceInfoKt.getVersionCode(ctx)));
        MtcProf.Mtc_ProfSaveProvision();
    }

    /**
     * Creates the files directory with .nomedia, its profiles subdirectory and the log and crash
     * directories. Logging options are set before Mtc_CliInit, and the log size and temp directory
     * after it. Finally a network observer is registered that feeds scheduleNetChange.
     */
    public static void initCli(Context ctx) {
        String fp = getFilesPath(ctx);
        File dirf = new File(fp);
        try {
            if (!dirf.exists()) {
                dirf.mkdirs();
            }
            File noMedia = new File(fp, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Exception ignored) {
        }
        // fp now points at the profiles directory, and that path is what Mtc_CliInit receives.
        fp += "/profiles";
        dirf = new File(fp);
        if (!dirf.exists()) {
            dirf.mkdirs();
        }
        String logDir = MtcDelegate.getLogDir(ctx);
        dirf = new File(MtcDelegate.getCrashLogDir(ctx));
        if (!dirf.exists()) {
            dirf.mkdirs();
        }

        MtcCliCfg.Mtc_CliCfgSetLogDir(logDir);
        MtcCliCfg.Mtc_CliCfgSetContext(ctx);
        ZpandTimer.init(ctx, getAppName(ctx));
        ZpandTimer.setWakeup(false);
        MtcCliCfg.Mtc_CliCfgSetLogAsyncInit(true);
        MtcCliCfg.Mtc_CliCfgSetLogTaskSupt(true);
        // Log buffer and alert sizes are in bytes (100 KB and 4 KB), and the task cycle is 10 000
        // ms.
        MtcCliCfg.Mtc_CliCfgSetLogBufSize(100L * 1024);
        MtcCliCfg.Mtc_CliCfgSetLogTaskCycleTimeLen(10L * 1000);
        MtcCliCfg.Mtc_CliCfgSetLogTaskAlertTimeLen(150);
        MtcCliCfg.Mtc_CliCfgSetLogAlertSize(4L * 1024);
        MtcCliCfg.Mtc_CliCfgSetLogPrint(AdvancedSettingsActivity.isTestMode());

        // Any result other than ZOK is recorded as -1.
        initState = MtcCli.Mtc_CliInit(fp, null) == MtcConstants.ZOK ? 0 : -1;
        MtcCliCfg.Mtc_CliCfgSetLogSize(10, 2 * 1024 * 1024);
        MtcProvDb.Mtc_ProvDbSetTempDir(ctx.getCacheDir().getAbsolutePath());

        ServiceHub.getInstance().observe(netType -> scheduleNetChange(netType));
    }

    /**
     * Calling this again registers nothing new, because existing receivers are kept. Receivers
     * registered with LocalBroadcastManager get onReceive on the main thread.
     */
    public static void registerReceivers(Context ctx) {
        // JNI expects slash-separated class names, e.g. "com.cyvabex.ui.MtcNotify" becomes
        // "com/cyvabex/ui/MtcNotify".
        MtcCli.Mtc_CliSetJavaNotify(MtcNotify.class.getName().replace('.', '/'), "notified");
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ctx);
        if (loginOkReceiver == null) {
            loginOkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onLoginOk();
                }
            };
            manager.registerReceiver(loginOkReceiver, new IntentFilter("MtcCliServerLoginOkNotification"));
        }
        if (loginFailReceiver == null) {
            loginFailReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // These defaults stay when "info" is missing or is not a JSON object; a failed
                    // cast is caught.
                    int statusCode = -1001;
                    String reason = "MtcCliServerLoginDidFailNotification";

                    try {
                        String text = intent.getStringExtra("info");
                        JSONTokener tokener = new JSONTokener(text);
                        JSONObject json = (JSONObject) tokener.nextValue();
                        statusCode = json.optInt("MtcCliStatusCodeKey");
                        reason = json.optString("MtcCliReasonKey");
                    } catch (Exception ignored) {
                    }
                    // these status codes end the session while an account is still set
                    if (statusCode == 57612 || statusCode == 57603 || statusCode == 57622 || statusCode == 57623 || statusCode == 57604) {
                        // Without an auto-login account these codes fall through and count as an
                        // ordinary login failure.
                        if (!AppSettings.getAutoLogin().isEmpty()) {
                            onLogouted(false, statusCode, reason);
                            return;
                        }
                    }
                    onLoginFailed(statusCode);
                }
            };
            manager.registerReceiver(loginFailReceiver, new IntentFilter("MtcCliServerLoginDidFailNotification"));
        }
        if (logoutReceiver == null) {
            logoutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onLogouted(true, 0, null);
                }
            };
            manager.registerReceiver(logoutReceiver, new IntentFilter("MtcCliServerDidLogoutNotification"));
        }
        if (loggedOutReceiver == null) {
            loggedOutReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Tracking depends on the reason. Same-device logins, and same-session logins
                    // that name this device's id, get device id, brand, model and OS added and are
                    // logged with a tag. Same-session logins from other devices and the listed
                    // kick-off reasons are not logged. Every path ends in a non-forced logout with
                    // the parsed code.
                    String reason = null;
                    String extra = null;
                    String logTag = null;
                    int statusCode = -1001;
                    boolean track = true;
                    try {
                        String info = intent.getStringExtra("info");
                        extra = info;
                        JSONTokener tokener = new JSONTokener(extra);
                        JSONObject json = (JSONObject) tokener.nextValue();
                        statusCode = json.optInt("MtcCliStatusCodeKey");
                        reason = json.optString("MtcCliReasonKey");
                        if (reason.contains("ReasonSameDeviceLogin")) {
                            json.put("deviceId", ZpandDevice.getId());
                            json.put("vendor", android.os.Build.BRAND);
                            json.put("modal", android.os.Build.MODEL);
                            json.put("os", android.os.Build.VERSION.RELEASE);
                            extra = json.toString();
                            logTag = "ReasonSameDeviceLogin";
                        } else if (reason.contains("ReasonSameSessionLogin")) {
                            boolean mine = reason.contains(DeviceInfoKt.resolveDeviceId(context));
                            if (mine) {
                                json.put("deviceId", ZpandDevice.getId());
                                json.put("vendor", android.os.Build.BRAND);
                                json.put("modal", android.os.Build.MODEL);
                                json.put("os", android.os.Build.VERSION.RELEASE);
                                extra = json.toString();
                                logTag = "ReasonSameSessionLogin";
                            } else {
                                track = false;
                            }
                        } else {
                            if (reason.contains("ReasonAnotherDeviceLogined")
                                    || reason.equals("ReasonServerKickOff:account-deleted-error")
                                    || reason.equals("ReasonServerKickOff:account-banned-error")
                                    || reason.equals("ReasonServerKickOff:user_deleted")) {
                                track = false;
                            }
                        }
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        String exc = sw.toString();
                        LogUtil.debug("MtcDelegate", exc);
                        // extra holds the raw info or null, so with no info the log text starts
                        // with "null" followed by the stack trace.
                        extra += exc;
                    }
                    if (track) {
                        LogUtil.logQuiet("logouted:" + extra, logTag);
                    }
                    onLogouted(false, statusCode, reason);
                }
            };
            manager.registerReceiver(loggedOutReceiver, new IntentFilter("MtcCliServerLogoutedNotification"));
        }
    }

    /**
     * onStateChanged is called from setState only when the state changes. onNetTypeChanged is
     * called from onNetChanged only after the first known type, when the type differs.
     */
    public interface StateListener {
        void onStateChanged(int state);

        void onNetTypeChanged(int type, int oldType);
    }

}
