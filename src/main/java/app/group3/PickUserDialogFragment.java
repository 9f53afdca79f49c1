/*
 * Shows a bottom-sheet confirm dialog that embeds PickUserFragment, built from the dialog's own
 * arguments, and relays picked groups through a caller-supplied PublishSubject. Subscribers see
 * each group passed to notifyResult, then completion when the dialog's view is destroyed.
 */
package app.group3;

import android.os.Bundle;
import android.view.View;

import app.dialog.BaseConfirmDialogFragment;
import app.lifecycle.LifecycleEvent;
import app.res.ResourceIds2;
import app.res.ViewIds;
import app.util2.ViewUtils;

import account.ViewClickObservables;

import io.reactivex.rxjava3.subjects.PublishSubject;

/**
 * 用户选择对话框
 */
public class PickUserDialogFragment extends BaseConfirmDialogFragment {
    /**
     * Null until set; while null, results and completion are dropped.
     */
    public PublishSubject callback;

    @Override
    public boolean isBottomSheet() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.pickUserDialog;
    }

    @Override
    public String getTrackFrom() {
        return "pickUser";
    }

    public void notifyResult(PeopleGroup result) {
        PublishSubject currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onNext(result);
        }
    }

    public PublishSubject getCallback() {
        return callback;
    }

    public void setCallback(PublishSubject callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroyView() {
        // Completing before super tears the view down ends every subscription on the subject, and
        // a completed PublishSubject ignores later onNext calls.
        PublishSubject currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.onComplete();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.adjustDialogWidth(view.findViewById(ViewIds.dialogContent));
        // commitAllowingStateLoss lets this run even after state was saved, at the cost of the
        // change not being restored.
        getChildFragmentManager().beginTransaction()
                .replace(ViewIds.listContainer, PickUserFragment.newInstance(getArguments()))
                .commitAllowingStateLoss();
        // Clicks on the root view dismiss only when cancelable; the subscription ends at
        // DESTROY_VIEW.
        ViewClickObservables.factory.clicks(view)
                .doOnNext(clicked -> onCancelClicked(clicked))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe();
    }

    private void onCancelClicked(View v) {
        if (isCancelable()) {
            dismiss();
        }
    }

}
