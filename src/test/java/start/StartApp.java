package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;
import tc.ServerConfig;

import java.util.ArrayList;
import java.util.List;


/**
 * Starts the app under Robolectric as a device would: the application class and the launcher
 * activity come from the manifest. Each screen that shows is printed with its visible texts, and
 * the run follows every screen the app opens next. Given an account as the system property
 * start.account (name:password), which the cloud then holds, it signs in on the welcome screen and
 * prints the screen that follows. Unless the cyvabex.server setting names a back end, the run starts the back-end
 * stand-in and points the setting at it; so too the cyvabex.gif setting (the GIF search service). Run it with the README's start command (it is no test: surefire
 * does not pick the class up).
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    private static final int MAX_SCREENS = 10;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        if (ServerConfig.INSTANCE.getBASE_URL().isEmpty()) {
            System.setProperty(ServerConfig.SETTING, BackendServer.start().url());
        }
        if (System.getProperty(ServerConfig.GIF_SETTING) == null) {
            System.setProperty(ServerConfig.GIF_SETTING, BackendServer.start().url());
        }
        System.out.println("back end: " + ServerConfig.INSTANCE.getBASE_URL());
        AppDriver driver = new AppDriver();
        String[] account = System.getProperty("start.account", "").split(":", 2);
        if (account.length == 2) {
            AppDriver.signedUpElsewhere(account[0], account[1]);
        }
        Activity activity = driver.launch();
        for (int i = 0; i < MAX_SCREENS && activity != null; i++) {
            print(activity);
            Intent next = activity.isFinishing() ? driver.nextStarted(activity) : null;
            if (next == null) {
                break;
            }
            activity = driver.start(next);
        }
        if (account.length == 2 && activity != null) {
            System.out.println("-- signing in as " + account[0]);
            Activity home = driver.signIn(activity, account[0], account[1]);
            if (home != null) {
                print(home);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts("", activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            printDialogs(((FragmentActivity) activity).getSupportFragmentManager());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity
                && !(activity instanceof FragmentActivity && shownByFragment(((FragmentActivity) activity).getSupportFragmentManager(), dialog))) {
            System.out.println("   dialog:");
            printTexts("   ", dialog.getWindow().getDecorView());
        }
    }

    private static void printDialogs(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                System.out.println("   dialog " + fragment.getClass().getSimpleName() + ":");
                printTexts("   ", ((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            if (fragment.isAdded()) {
                printDialogs(fragment.getChildFragmentManager());
            }
        }
    }

    private static boolean shownByFragment(FragmentManager manager, Dialog dialog) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() == dialog
                    || fragment.isAdded() && shownByFragment(fragment.getChildFragmentManager(), dialog)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The texts that a person sees: those of the shown text views, in layout order.
     */
    private static void printTexts(String indent, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            System.out.println(indent + "  | " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
