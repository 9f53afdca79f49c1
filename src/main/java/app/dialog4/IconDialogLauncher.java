/*
 * Opens a CameraPreviewDialog placed relative to an icon view and gives callers an Observable from
 * it. The constructor stores the icon geometry and camera settings and creates a lazy provider.
 * The first show call makes the provider build the dialog through newDialog, which packs those
 * values into a Bundle for FragmentDialogs.showDialog. Later show calls reuse the cached dialog
 * and only replace its callback subject, so field changes made after the first show never reach
 * the dialog's arguments.
 */
package app.dialog4;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.dialog3.FragmentDialogs;
import com.zenrimex.cyvabex.conf.dialog.CameraPreviewDialog;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

public class IconDialogLauncher {

    public interface DialogProvider {
        Object get();
    }

    public boolean isHalf;
    public View iconView;
    public int camId;
    public int halfScreenHeight;
    public int iconTopHeight;
    public DialogProvider dialogProvider;

    public IconDialogLauncher(FragmentActivity activity, View iconView, int camId, boolean isHalf,
            int halfScreenHeight, int iconTopHeight) {

        this.iconView = iconView;
        this.isHalf = isHalf;
        this.camId = camId;
        this.halfScreenHeight = halfScreenHeight;
        this.iconTopHeight = iconTopHeight;

        dialogProvider = lazyDialog(activity);
    }

    /**
     * get is synchronized, so two threads that call it first still build a single dialog. The
     * activity captured here is used only for that one build.
     */
    public final DialogProvider lazyDialog(FragmentActivity activity) {
        return new DialogProvider() {
            CameraPreviewDialog dialog;
            @Override
            public synchronized CameraPreviewDialog get() {
                if (dialog == null) {
                    dialog = buildDialog(activity);
                }
                return dialog;
            }
        };
    }

    private CameraPreviewDialog buildDialog(FragmentActivity activity) {
        return newDialog(activity);
    }

    /**
     * Both calls reach the same cached dialog. Each show replaces the callback with a fresh one
     * from PublishSubject.create().
     */
    public Observable show() {
        ((CameraPreviewDialog) dialogProvider.get()).setCallback(PublishSubject.create());
        return ((CameraPreviewDialog) dialogProvider.get()).getCallback();
    }

    public final CameraPreviewDialog newDialog(FragmentActivity activity) {
        Bundle args = new Bundle();
        // Without an icon view, the icon location, size and top height are all left out of the
        // Bundle. Camera id, the half flag and the half-screen height are always added.
        if (iconView != null) {
            int[] iconViewLoc = new int[]{0, 0};
            // Fills the array with the view's x and y in window coordinates, overwriting the {0,
            // 0} starting values.
            iconView.getLocationInWindow(iconViewLoc);
            int[] iconViewSize = new int[]{iconView.getWidth(), iconView.getHeight()};
            args.putIntArray("extra_icon_view_loc", iconViewLoc);
            args.putIntArray("extra_icon_view_size", iconViewSize);
            args.putInt("extra_icon_view_top_height", iconTopHeight);
        }
        args.putInt("extra_cam_id", camId);
        args.putBoolean("extra_is_half", isHalf);
        args.putInt("extra_half_screen_height", halfScreenHeight);
        return (CameraPreviewDialog) FragmentDialogs.showDialog(activity, CameraPreviewDialog.class, activity.getSupportFragmentManager(), args);
    }
}
