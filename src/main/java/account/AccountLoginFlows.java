/*
 * Builds RxJava chains for account binding, login and account creation on top of the Mtc client
 * layer. The binding chains send a key and value through UeRequests.bindRelationship, keep the
 * value, sometimes store it in JTProfileManager, and emit TRUE. The three login chains merge
 * EventBus success and failure events and zip them with a work side that ends by calling
 * MtcDelegate.cliLogin2. They emit TRUE only when both sides have emitted. Arguments travel
 * between steps packed in TripleHolder values, and each step reads them back by position and cast;
 * most small static methods here are the lambda bodies of these chains.
 */
package account;

import android.content.Context;

import app.errors.ErrorCodeException;
import app.event.CallModeEvent;
import app.event.DefaultStateMessage;
import app.system.MtcDelegate;

import com.zenrimex.cyvabex.http.ApiClientHelper;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUeDb;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;

import io.reactivex.rxjava3.exceptions.Exceptions;

public abstract class AccountLoginFlows {

    public static Observable bindAmazonUserId(String amazonUserId) {
        // Zipping with a one-item just keeps only the first emission of bindRelationship and then
        // completes. That emission is dropped, the id itself flows on and is mapped to TRUE, and
        // an error from the bind request reaches the subscriber unchanged.
        return UeRequests.bindRelationship("amazonUserId", amazonUserId)
                .zipWith(Observable.just(amazonUserId), (bound, value) -> selectAmazonUserId(bound, value))
                .map(value -> onAmazonUserIdBound(value));
    }

    /**
     * Zip combiner: ignores the bind result and passes the id through.
     */
    public static String selectAmazonUserId(Boolean bound, String amazonUserId) {
        return amazonUserId;
    }

    public static Boolean onAmazonUserIdBound(String amazonUserId) {
        return Boolean.TRUE;
    }

    /**
     * Fetches the family id through the API client and applies ioToMainTransformer, then binds and
     * saves it; flatMap yields one TRUE for each id the API emits.
     */
    public static Observable<Boolean> syncFamilyId() {
        return ApiClientHelper.Companion.getApi()
                .getFamilyId()
                .compose(NetworkTransformers.ioToMainTransformer())
                .flatMap(familyId -> bindFamilyId(familyId));
    }

    public static ObservableSource bindFamilyId(String familyId) {
        // The id is saved only after the bind request emits, so a failed bind leaves the stored
        // family id as it was.
        return UeRequests.bindRelationship("familyId", familyId)
                .zipWith(Observable.just(familyId), (bound, value) -> selectFamilyId(bound, value))
                .doOnNext(value -> saveFamilyId(value))
                .map(value -> onFamilyIdBound(value));
    }

    public static String selectFamilyId(Boolean bound, String familyId) {
        return familyId;
    }

    public static void saveFamilyId(String familyId) {
        JTProfileManager.getInstance().setFamilyId(familyId);
    }

    public static Boolean onFamilyIdBound(String familyId) {
        return Boolean.TRUE;
    }

    /**
     * Same shape as bindFamilyId, storing the uuid in the profile once the bind emits.
     */
    public static Observable bindUuid(String uuid) {
        return UeRequests.bindRelationship("uuid", uuid)
                .zipWith(Observable.just(uuid), (bound, value) -> selectUuid(bound, value))
                .doOnNext(value -> saveUuid(value))
                .map(value -> onUuidBound(value));
    }

    public static String selectUuid(Boolean bound, String uuid) {
        return uuid;
    }

    public static void saveUuid(String uuid) {
        JTProfileManager.getInstance().setUuid(uuid);
    }

    public static Boolean onUuidBound(String uuid) {
        return Boolean.TRUE;
    }

    /**
     * Opens the Mtc user before setting up device info, the same two calls as prepareAccount.
     */
    public static void prepareLogin(TripleHolder holder) {
        // holder is (context, loginName, loginKey), as built in loginWithCredentials.
        MtcDelegate.openWithUser((Context) holder.getFirst(), (String) holder.getSecond(), (String) holder.getThird());
        MtcDelegate.setupDeviceInfo((Context) holder.getFirst());
    }

    public static ObservableSource requestPassword(TripleHolder holder) {
        // Reads only the name and key slots; the context slot is not part of the request.
        return UeRequests.fetchPassword((String) holder.getSecond(), (String) holder.getThird());
    }

    public static Context selectLoginContext(Boolean done, Context context) {
        return context;
    }

    public static void startPasswordLogin(Context context) {
        // The constant 1 is passed to cliLogin2 as is, the same value used by startLogin and
        // startProvisionedLogin.
        MtcDelegate.cliLogin2(context, 1);
    }

    public static Boolean onPasswordLoginDone(Boolean done, Context context) {
        return Boolean.TRUE;
    }

    public static Boolean onProvisionedLoginSucceeded(DefaultStateMessage message) {
        return Boolean.TRUE;
    }

    public static Boolean onProvisionedLoginFailed(CallModeEvent event) {
        // Throwing inside map turns a CallModeEvent into onError for the login chain, carrying the
        // event's mode in the error; Exceptions.propagate rethrows an unchecked exception directly
        // and wraps a checked one in a RuntimeException.
        throw Exceptions.propagate(new ErrorCodeException(event.getMode()));
    }

    public static void openUser(TripleHolder holder) {
        MtcDelegate.openWithUser((Context) holder.getFirst(), (String) holder.getSecond(), (String) holder.getThird());
    }

    public static TripleHolder selectCredentials(TripleHolder login, TripleHolder credentials) {
        return credentials;
    }

    public static TripleHolder attachContext(TripleHolder credentials, Context context) {
        // Rebuilds the holder as (context, first, second) of the credentials pair, moving the
        // context into the first slot that startProvisionedLogin reads.
        return new TripleHolder(context, (String) credentials.getFirst(), (String) credentials.getSecond());
    }

    public static void savePassword(TripleHolder holder) {
        // Passes the holder's second slot to the UE database and then persists the provision; in
        // loginWithPassword this runs before startProvisionedLogin.
        MtcUeDb.Mtc_UeDbSetPassword((String) holder.getSecond());
        MtcProf.Mtc_ProfSaveProvision();
    }

    public static void startProvisionedLogin(TripleHolder holder) {
        MtcDelegate.cliLogin2((Context) holder.getFirst(), 1);
    }

    public static Boolean onProvisionedLoginDone(Boolean done, TripleHolder holder) {
        return Boolean.TRUE;
    }

    public static Boolean onLoginSucceeded(DefaultStateMessage message) {
        return Boolean.TRUE;
    }

    public static Boolean onLoginFailed(CallModeEvent event) {
        throw Exceptions.propagate(new ErrorCodeException(event.getMode()));
    }

    public static void startLogin(Context context) {
        MtcDelegate.cliLogin2(context, 1);
    }

    public static Boolean onLoginDone(Boolean done, Context context) {
        return Boolean.TRUE;
    }

    public static Boolean onPasswordLoginSucceeded(DefaultStateMessage message) {
        return Boolean.TRUE;
    }

    public static Boolean onPasswordLoginFailed(CallModeEvent event) {
        throw Exceptions.propagate(new ErrorCodeException(event.getMode()));
    }

    /**
     * Zip combiner that drops the timer tick so the original item is emitted.
     */
    public static Object selectDelayed(Long tick, Object item) {
        return item;
    }

    // Emits the item again once 500 ms have passed.
    public static ObservableSource delayItem(Object item) {
        // The tick is moved onto account.Schedulers.scheduler(), so the delayed item and every
        // later step in the chain run there.
        return Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(account.Schedulers.scheduler())
                .zipWith(Observable.just(item), (tick, value) -> selectDelayed(tick, value));
    }

    public static ObservableSource delayEach(Observable upstream) {
        // flatMap gives each upstream item its own 500 ms timer, so items are shifted by the
        // delay, not spaced 500 ms apart.
        return upstream.flatMap(item -> delayItem(item));
    }

    public static void prepareAccount(TripleHolder holder) {
        MtcDelegate.openWithUser((Context) holder.getFirst(), (String) holder.getSecond(), (String) holder.getThird());
        MtcDelegate.setupDeviceInfo((Context) holder.getFirst());
    }

    public static String selectAccountValue(TripleHolder holder, String accountValue) {
        return accountValue;
    }

    public static TripleHolder buildAccountRequest(String accountValue, TripleHolder holder) {
        // Reshapes (name, key, params) plus the account value into the nested layout
        // requestAccount unpacks; for example ("n", "k", m) with "v" becomes ("n", ("k", "v"), m).
        return new TripleHolder((String) holder.getFirst(), new TripleHolder((String) holder.getSecond(), accountValue), (Map) holder.getThird());
    }

    public static ObservableSource requestAccount(TripleHolder holder) {
        return UeRequests.createAccount((String) holder.getFirst(), (String) ((TripleHolder) holder.getSecond()).getFirst(),
                (String) ((TripleHolder) holder.getSecond()).getSecond(), (Map) holder.getThird());
    }

    // Completes with the first login event; a failure event is turned into an error.
    public static Observable<Boolean> waitForLogin(Context context) {
        EventBus bus = EventBus.INSTANCE;
        // zipWith subscribes the merged event streams before the context side, so the bus listener
        // exists before startLogin calls cliLogin2 and an immediate event is not missed.
        // firstElement keeps only the first event of either kind; if none arrives, the chain never
        // emits.
        return Observable.merge(bus.toObservable(DefaultStateMessage.class).map(message -> onLoginSucceeded(message)),
                bus.toObservable(CallModeEvent.class).map(event -> onLoginFailed(event))).firstElement().toObservable()
                .zipWith(Observable.just(context).doOnNext(value -> startLogin(value)),
                        (done, value) -> onLoginDone(done, value));
    }

    /**
     * Emits TRUE after the first success event and after the work side has waited 500 ms, opened
     * the user with device info, fetched the password and started the login. A failure event or a
     * failed fetch ends in error.
     */
    public static Observable loginWithCredentials(Context context, String loginName, String loginKey) {
        EventBus bus = EventBus.INSTANCE;
        // As in waitForLogin, the event side is subscribed first. selectLoginContext discards the
        // fetch result, so only its arrival matters: it triggers startPasswordLogin.
        return Observable.merge(bus.toObservable(DefaultStateMessage.class).map(message -> onPasswordLoginSucceeded(message)),
                bus.toObservable(CallModeEvent.class).map(event -> onPasswordLoginFailed(event))).firstElement().toObservable()
                .zipWith(Observable.just(new TripleHolder(context, loginName, loginKey)).compose(delayTransformer())
                        .doOnNext(holder -> prepareLogin((TripleHolder) holder)).compose(NetworkTransformers.requestTransformer())
                        .flatMap(holder -> requestPassword((TripleHolder) holder))
                        .zipWith(Observable.just(context), (done, value) -> selectLoginContext((Boolean) done, (Context) value))
                        .doOnNext(value -> startPasswordLogin((Context) value)),
                        (done, value) -> onPasswordLoginDone(done, (Context) value));
    }

    /**
     * Unlike loginWithCredentials, this saves the given password locally instead of fetching one,
     * and does not set up device info.
     */
    public static Observable loginWithPassword(Context context, String loginName, String loginKey, String userName, String password) {
        EventBus bus = EventBus.INSTANCE;
        // The work side makes no network request. After the delay it opens the user, builds
        // (context, userName, password) through selectCredentials and attachContext, calls
        // savePassword, then starts the login.
        return Observable.merge(bus.toObservable(DefaultStateMessage.class).map(message -> onProvisionedLoginSucceeded(message)),
                bus.toObservable(CallModeEvent.class).map(event -> onProvisionedLoginFailed(event))).firstElement().toObservable()
                .zipWith(Observable.just(new TripleHolder(context, loginName, loginKey)).compose(delayTransformer())
                        .doOnNext(holder -> openUser((TripleHolder) holder))
                        .zipWith(Observable.just(new TripleHolder(userName, password)),
                                (login, credentials) -> selectCredentials((TripleHolder) login, (TripleHolder) credentials))
                        .zipWith(Observable.just(context), (credentials, value) -> attachContext((TripleHolder) credentials, (Context) value))
                        .doOnNext(holder -> savePassword((TripleHolder) holder))
                        .doOnNext(holder -> startProvisionedLogin((TripleHolder) holder)),
                        (done, holder) -> onProvisionedLoginDone(done, (TripleHolder) holder));
    }

    public static ObservableTransformer delayTransformer() {
        // Wraps delayEach so any chain can add the 500 ms delay with compose.
        return upstream -> delayEach(upstream);
    }

    /**
     * Same delay and user setup as loginWithCredentials, followed by the account request. No
     * login is started here.
     */
    public static Observable<Boolean> createAccount(Context context, String loginName, String loginKey, String accountValue, Map params) {
        // There is no event side here, so the result is whatever UeRequests.createAccount emits
        // after requestTransformer is applied to the packed request.
        return Observable.just(new TripleHolder(context, loginName, loginKey)).compose(delayTransformer())
                .doOnNext(holder -> prepareAccount((TripleHolder) holder))
                .zipWith(Observable.just(accountValue), (holder, value) -> selectAccountValue((TripleHolder) holder, (String) value))
                .zipWith(Observable.just(new TripleHolder(loginName, loginKey, params)),
                        (value, holder) -> buildAccountRequest((String) value, (TripleHolder) holder))
                .compose(NetworkTransformers.requestTransformer())
                .flatMap(holder -> requestAccount((TripleHolder) holder));
    }
}
