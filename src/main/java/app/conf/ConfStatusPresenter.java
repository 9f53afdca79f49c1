/*
 * Turns ConfInfo state changes into hints on a ConfStatusView. The presenter registers itself as a
 * state listener on the ConfInfo, and attachView replays the current state. Each change shows a
 * hint, shows a rejoin prompt, or closes the view. The state decides first, and the reason code
 * decides only after that. Timed hints are dismissed after RETRY_DELAY_MS through the main
 * handler.
 */
package app.conf;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity;
import com.zenrimex.cyvabex.utils.DialogUtils;

import java.util.concurrent.TimeUnit;

import account.store.AppSettings;
import app.res.ResourceIds;
import app.res.StringIds;
import app.system.MtcDelegate;
import app.util2.OverlayPermissionUtils;

public class ConfStatusPresenter extends ConfInfo.ConfStateListener {
    /**
     * Four seconds (4000 ms), the time a timed hint stays visible.
     */
    public static final long RETRY_DELAY_MS = TimeUnit.SECONDS.toMillis(4);
    public ConfInfoController model;

    public ConfStatusView view;

    public ConfStatusPresenter(ConfInfo confInfo) {
        this.model = new ConfInfoController(confInfo);
    }

    private void dismissDialingHint() {
        // This runs from a delayed post, so the view may have been detached in the meantime. The
        // null check then skips the dismissal.
        if (view != null) {
            view.dismiss();
        }
    }

    private void dismissRingingHint() {
        if (view != null) {
            view.dismiss();
        }
    }

    private void dismissBusyHint() {
        if (view != null) {
            view.dismiss();
        }
    }

    private void dismissEndedHint() {
        if (view != null) {
            view.dismiss();
        }
    }

    private void dismissRejectedHint() {
        if (view != null) {
            view.dismiss();
        }
    }

    private void dismissTimeoutHint() {
        if (view != null) {
            view.dismiss();
        }
    }

    public void bindEvents() {
        // Passes this presenter to setStatusListener, which removes it from the ConfInfo's
        // listeners.
        model.setStatusListener(this);
    }

    public void loadGroupDetails() {
        model.loadGroupInfo();
    }

    @Override
    public void onInfoStateChanged(int oldCode, int newCode) {
        // State checks come first, so a waiting, in-progress, closed or finished state wins over
        // any reason code. The branches that act at once call view with no null check, so a view
        // must be attached.
        if (ConfInfo.isWaitingState(newCode)) {
            view.showEnded();
        } else if (ConfInfo.isInProgressState(newCode)) {
            view.showEnded();
        } else if (ConfInfo.isClosedState(newCode)) {
            view.showRejoin();
        } else if (ConfInfo.isFinishedState(newCode)) {
            view.showEnded();
        } else if (model.getType() == 3 || model.getType() == 7) {
            // Reasons 3 and 7 finish the view immediately.
            view.finishView();
        } else if (model.getType() == 2 || model.getType() == 4) {
            // No hint is shown for these reasons.
        } else if (model.getType() == 1) {
            view.showStatus(StringIds.confDialingHint, ResourceIds.confHintIconInfo);
            MtcDelegate.mainHandler.postDelayed(() -> dismissDialingHint(), RETRY_DELAY_MS);
        } else if (model.getType() == 11) {
            // When attachView replays the state, oldCode is 0.
            if (ConfInfo.isConnectingState(oldCode)) {
                view.showStatus(StringIds.confRingingConnectingHint, ResourceIds.confHintIconSuccess);
            } else {
                view.showStatus(StringIds.confRingingHint, ResourceIds.confHintIconInfo);
            }
            MtcDelegate.mainHandler.postDelayed(() -> dismissRingingHint(), RETRY_DELAY_MS);
        } else if (model.getType() == 5) {
            // Non-creators get the plain hint. Creators get the locked variant when isLocked is
            // true, and the creator variant otherwise. Example: reason 5 for a creator who is not
            // locked shows confBusyCreatorHint with the success icon, dismissed 4 s later.
            view.showStatus(!model.isCreator() ? StringIds.confBusyHint : model.isLocked() ? StringIds.confBusyLockedHint : StringIds.confBusyCreatorHint, ResourceIds.confHintIconSuccess);

            MtcDelegate.mainHandler.postDelayed(() -> dismissBusyHint(), RETRY_DELAY_MS);
        } else if (model.getType() == 6) {
            view.showStatus(!model.isCreator() ? StringIds.confEndedHint : model.isLocked() ? StringIds.confEndedLockedHint : StringIds.confEndedCreatorHint, ResourceIds.confHintIconWarning);

            MtcDelegate.mainHandler.postDelayed(() -> dismissEndedHint(), RETRY_DELAY_MS);
        } else if (model.getType() == 8) {
            view.showStatus(!model.isCreator() ? StringIds.confRejectedHint : model.isLocked() ? StringIds.confRejectedLockedHint : StringIds.confRejectedCreatorHint, ResourceIds.confHintIconError);
            MtcDelegate.mainHandler.postDelayed(() -> dismissRejectedHint(), RETRY_DELAY_MS);
        } else if (model.getType() == 9) {
            view.showStatus(!model.isCreator() ? StringIds.confTimeoutHint : model.isLocked() ? StringIds.confTimeoutLockedHint : StringIds.confTimeoutCreatorHint, ResourceIds.confHintIconWarning);
            MtcDelegate.mainHandler.postDelayed(() -> dismissTimeoutHint(), RETRY_DELAY_MS);
        } else {
            view.dismiss();
        }
    }

    public void leaveConf() {
        view.onLeaveRequested();
    }

    public void save() {
        model.saveInfo();
    }

    public void attachView(ConfStatusView view) {
        this.view = view;
        // Replays the current state with 0 as the old code, so a newly attached view shows the
        // right hint immediately.
        onInfoStateChanged(0, model.getStatusCode());
    }

    public void detachView() {
        this.view = null;
    }

    public void registerListener() {
        model.addStatusListener(this);
    }

    /** Undoes registerListener; the controller's setStatusListener removes the listener. */
    public void unregisterListener() {
        model.setStatusListener(this);
    }

    public void exitConf() {
        // Dismisses the view before the controller marks the conference read and drops or leaves
        // it.
        view.dismiss();
        model.enter();
    }

    public boolean handleRestriction() {
        // Shows the overlay rationale only while a conference is ongoing, overlay permission is
        // missing and AppSettings says it is due. The time is recorded before the dialog opens.
        // view.getContext() must be an RxAppCompatActivity for the cast to work.
        if (model.isOngoing() && !OverlayPermissionUtils.canDrawOverlays(view.getContext()) && AppSettings.isDrawOverlayDue()) {
            AppSettings.markDrawOverlayShownTime();
            DialogUtils.showPermissionRationale(((RxAppCompatActivity) view.getContext()));
            return true;
        }
        return false;
    }
}
