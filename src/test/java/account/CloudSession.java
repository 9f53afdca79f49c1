package account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.system.MtcDelegate;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.zenrimex.cyvabex.profile.JTProfileManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.observers.TestObserver;
import standin.backend.BackendServer;

/**
 * What the tests that sign in share: the back end's address, sign-up and sign-in through the app's
 * login flows, and waiting on the main looper (where the SDK's notifications arrive) for a result.
 */
public final class CloudSession {
    private CloudSession() {
    }

    /** Points the app at the back-end stand-in; call it before the application starts (@BeforeClass). */
    public static void useBackend() {
        System.setProperty("cyvabex.server", BackendServer.start().url());
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Subscribes and runs the main looper until the first item, the error or the completion. */
    public static <T> TestObserver<T> await(Observable<T> source) throws InterruptedException {
        AtomicBoolean signalled = new AtomicBoolean();
        TestObserver<T> observer = source.doOnEach(signal -> signalled.set(true)).test();
        idleUntil(signalled::get);
        return observer;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs up a CyvaBex id as the sign-up screen does; the app is not signed in after it. */
    public static void signUp(String id, String password) throws InterruptedException {
        await(AccountLoginFlows.createAccount(context(), "username", id, password,
                JTProfileManager.buildSignUpProperties(id, 0L))).assertValue(true);
    }

    /** Signs in with a CyvaBex id and password as the login screen does; the uid it signed in as. */
    public static String signIn(String id, String password) throws InterruptedException {
        await(AccountLoginFlows.loginWithPassword(context(), "username", id, password, null)).assertValue(true);
        assertTrue(MtcDelegate.isLoggedIn());
        return MtcCloud.get().uidOf("username", id);
    }

    /** Signs the app out, then forgets the cloud's accounts. */
    public static void signOutAndReset() throws InterruptedException {
        MtcDelegate.logout();
        idleUntil(() -> !MtcDelegate.isLoggedIn());
        MtcCloud.reset();
    }
}
