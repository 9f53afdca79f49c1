package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import com.cyvabex.cloud.lemon.MtcCloud;
import com.cyvabex.cloud.lemon.MtcUe;
import com.zenrimex.cyvabex.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would, for the start command and the start test: it starts the launcher
 * activity from the manifest, follows each activity that the app starts, and signs in on the login
 * screen with the account given.
 */
public final class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A fresh device, on a cloud that holds none of the accounts of earlier runs in this process. */
    public AppDriver() {
        MtcCloud.reset();
    }

    /**
     * The account that a person signed up for earlier on another device (the cloud keeps it), its nickname the username
     * and stamped with the time of sign-up, as sign-up sets them.
     */
    public static void signedUpElsewhere(String username, String password) {
        MtcUe.Mtc_UeCreate2(0, "[{\"MtcUeRelationTypeKey\":\"username\",\"MtcUeRelationIdKey\":\"" + username + "\"}]",
                password, false, "[{\"MtcUeInitialPropertyNameKey\":\"Basic.NickName\",\"MtcUeInitialPropertyValueKey\":\"" + username
                        + "\"},{\"MtcUeInitialPropertyNameKey\":\"PropTimestamp\",\"MtcUeInitialPropertyValueKey\":\"" + System.currentTimeMillis() / 1000 + "\"}]");
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper while background work (network, storage) goes on, until the condition
     * holds; false when it doesn't within 30 seconds (a shared machine can be slow).
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Whether the view, as laid out on its window, shows whole there with a size: a person sees it and can tap it. */
    public static boolean hasRoom(View view) {
        Rect shown = new Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight();
    }

    /** The launcher activity, created, started and resumed. */
    public Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        return start(intent);
    }

    public Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(activityClass(intent.getComponent()), intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that this one (or the application) started last, or null. */
    public Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    /** Follows the activities that the app starts, from this one, until one stays up; null when none does. */
    public Activity follow(Activity activity) throws Exception {
        while (activity != null && activity.isFinishing()) {
            Intent next = nextStarted(activity);
            activity = next == null ? null : start(next);
        }
        return activity;
    }

    /**
     * On the welcome screen: taps the entry that opens the login screen, signs in there with the
     * account, and hands the login screen's result back, as the system does. Returns the activity
     * that the welcome screen opens then.
     */
    public Activity signIn(Activity welcome, String username, String password) throws Exception {
        welcome.findViewById(R.id.btn_launch_sign_up).performClick();
        idle();
        ShadowActivity.IntentForResult forResult = shadowOf(welcome).getNextStartedActivityForResult();
        Activity login = start(forResult.intent);
        ((EditText) login.findViewById(R.id.etId)).setText(username);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        View button = login.findViewById(R.id.plbLogin);
        button.performClick();
        // The kids app shows its theme guide, then its app icon guide, after a login; a person takes each one's button.
        for (int guideButton : new int[]{R.id.btnGo, R.id.changeIcon}) {
            View[] shown = new View[1];
            if (idleUntil(() -> login.isFinishing() || (shown[0] = login.findViewById(guideButton)) != null && shown[0].isShown())
                    && !login.isFinishing()) {
                shown[0].performClick();
            }
        }
        if (!idleUntil(login::isFinishing)) {
            throw new IllegalStateException("the login screen stays up");
        }
        ShadowActivity shadowLogin = shadowOf(login);
        shadowOf(welcome).receiveResult(forResult.intent, shadowLogin.getResultCode(), shadowLogin.getResultIntent());
        idle();
        Intent next = nextStarted(welcome);
        return next == null ? null : follow(start(next));
    }

    /** The activity's class; an alias (as the launcher entries are) stands for its target. */
    private Class<? extends Activity> activityClass(ComponentName component)
            throws PackageManager.NameNotFoundException, ClassNotFoundException {
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        String name = info.targetActivity != null ? info.targetActivity : component.getClassName();
        return Class.forName(name).asSubclass(Activity.class);
    }
}
