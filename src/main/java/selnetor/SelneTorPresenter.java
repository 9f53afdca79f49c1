/*
 * Drives a ConfTimerWindow from conference state changes. It listens to the ConfInfo through a
 * ConfInfoHelper and tells its SelneTorHost to show waiting text or start the timer, or else has
 * the floating window dismissed. Because every callback uses host, attach must precede
 * registerListener, and detach must follow unregisterListener.
 */
package selnetor;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import account.EventBus;

import app.lifecycle2.ConfEvent;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

public class SelneTorPresenter extends ConfInfo.ConfStateListener {

    public ConfInfoHelper helper;
    public SelneTorHost host;

    public SelneTorPresenter(ConfInfo info) {
        helper = new ConfInfoHelper(info);
    }

    @Override
    public void onInfoStateChanged(int preState, int infoState) {
        if (ConfInfo.isInProgressState(infoState) || ConfInfo.isClosedState(infoState)) {
            host.showWaiting();
        } else if (ConfInfo.isFinishedState(infoState)) {
            // Confirmation is needed only when the user neither joined nor hosts the conference.
            // In that case the timer waits for the first ConfEvent on the event bus; otherwise it
            // starts at once. The stream is dropped if the window is destroyed first.
            boolean needConfirm = !(helper.isActive() || helper.isSelfHost());
            Observable.just(needConfirm)
                    .flatMap(this::confirmAndLeave)
                    .doOnNext(this::updateTimer)
                    .compose(host.getWindow().bindUntilDestroy())
                    .subscribe();
        } else {
            helper.joinConf();
        }
    }

    private ObservableSource confirmAndLeave(Boolean needConfirm) {
        if (needConfirm) {
            host.showWaiting();
            return EventBus.INSTANCE.toObservable(ConfEvent.class).firstOrError().toObservable();
        } else {
            return Observable.just(false);
        }
    }

    private void updateTimer(Object o) {
        host.startTimer(helper.getDuration());
    }

    public boolean isSameConf(ConfInfo confInfo) {
        return helper.isSameConf(confInfo);
    }

    public void attach(SelneTorHost windowHost) {
        host = windowHost;
        // Renders the current state at once, with 0 as the previous state.
        onInfoStateChanged(0, helper.getStatus());
    }

    public void detach() {
        host = null;
    }

    public void openSession() {
        helper.openSession(host.getContext());
    }

    public void registerListener() {
        helper.addListener(this);
    }

    public void unregisterListener() {
        helper.removeListener(this);
    }
}
