package app.util2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.zenrimex.cyvabex.JTApp;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;

import app.res.ResourceIds;
import app.res.ViewIds;

import toast.ToastManager;

import tooltip.Tip;

import ui.toast.CardToastView;
import ui.toast.CenterToastView;

/**
 * Every method here shows text only while the current activity is a BaseActionBarActivity.
 * Otherwise the message is silently dropped.
 */
public abstract class MessageUtils {

    public static void init(Application app) {
        ToastManager.init(app);
    }

    public static void showErrorMessage(int messageResId) {
        Activity activity = JTApp.getCurrentActivity();
        if (activity instanceof BaseActionBarActivity) {
            showMessage(messageResId, ResourceIds.ic_toast_negative);
        }
    }

    public static void showErrorMessage(String message) {
        Activity activity = JTApp.getCurrentActivity();
        if (activity instanceof BaseActionBarActivity) {
            showMessage(message, ResourceIds.ic_toast_negative);
        }
    }

    public static void showInfoMessage(int messageResId) {
        Activity activity = JTApp.getCurrentActivity();
        if (activity instanceof BaseActionBarActivity) {
            showMessage(messageResId, ResourceIds.ic_toast_positive);
        }
    }

    public static void showInfoMessage(String message) {
        Activity activity = JTApp.getCurrentActivity();
        if (activity instanceof BaseActionBarActivity) {
            showMessage(message, ResourceIds.ic_toast_positive);
        }
    }

    public static void showMessage(int messageResId, @DrawableRes int iconResId) {
        // The current activity is looked up again on each call, so a changed activity is handled
        // by the delegate call.
        Context context = JTApp.getCurrentActivity();
        if (context instanceof BaseActionBarActivity) {
            showMessage(context.getString(messageResId), iconResId);
        }
    }

    public static void showMessage(String message, @DrawableRes int iconResId) {
        Activity activity = JTApp.getCurrentActivity();
        if (activity instanceof BaseActionBarActivity) {
            // The toast view is replaced on every call, so the latest call's style applies.
            // ToastManager.init must have run first.
            ToastManager.setToastView(new CardToastView(activity, iconResId));
            ToastManager.showText(message);
        }
    }

    public static void showMessage(String message) {
        Activity activity = JTApp.getCurrentActivity();
        if (activity instanceof BaseActionBarActivity) {
            ToastManager.setToastView(new CenterToastView(activity));
            ToastManager.showText(message);
        }
    }

    /** A centred message whose icon is the given drawable instead of the default one. */
    public static void showMessageText(String message, @DrawableRes int iconRes) {
        Activity activity = JTApp.getCurrentActivity();
        if (activity instanceof BaseActionBarActivity) {
            Tip centered = new CenterToastView(activity);
            ToastManager.setToastView(new Tip() {
                @Override
                public View createView(Context context) {
                    View view = centered.createView(context);
                    ((ImageView) view.findViewById(ViewIds.iconView)).setImageResource(iconRes);
                    return view;
                }

                @Override
                public int getGravity() {
                    return centered.getGravity();
                }
            });
            ToastManager.showText(message);
        }
    }

    public static void showTextMessage(String message, @DrawableRes int iconRes) {
        showMessageText(message, iconRes);
    }

    // The same messages under the names that other callers use.
    public static void showToast(int messageResId) {
        showMessage(JTApp.context.getString(messageResId));
    }

    public static void showText(String message) { showMessage(message); }
    public static void showTextMessage(String message) { showMessage(message); }
    public static void showMessageText(String message) { showMessage(message); }
    public static void showNotice(String message) { showMessage(message); }
    public static void showError(int messageResId) { showErrorMessage(messageResId); }
    public static void showSuccess(int messageResId) { showInfoMessage(messageResId); }
    public static void showInfoMessageText(String message) { showInfoMessage(message); }
    public static void showInfoText(String message) { showInfoMessage(message); }
    public static void showErrorText(String message) { showErrorMessage(message); }
}
