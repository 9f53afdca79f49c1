/*
 * Floating window that shows a conference timer and acts as the SelneTorHost for a
 * SelneTorPresenter, which decides what to show. Building the view attaches and registers the
 * presenter, then emits CREATE on a lifecycle subject. Destroying the window stops the timer,
 * unregisters and detaches the presenter, then emits DESTROY, which ends any stream bound through
 * bindUntilDestroy. A click opens the conference session.
 */
package selnetor;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.common.view.JTFloatWindow;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import com.trello.rxlifecycle4.LifecycleTransformer;
import com.trello.rxlifecycle4.RxLifecycle;

import app.lifecycle.LifecycleEvent;

import io.reactivex.rxjava3.subjects.BehaviorSubject;

import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

public class ConfTimerWindow extends JTFloatWindow implements SelneTorHost {

    public Chronometer timer;
    public final SelneTorPresenter presenter;
    public final boolean outgoing;
    /**
     * A BehaviorSubject replays its latest event to late subscribers, so a stream bound after
     * DESTROY ends at once.
     */
    public final BehaviorSubject lifecycle = BehaviorSubject.create();


    public ConfTimerWindow(Context context, ConfInfo confInfo, boolean isOutgoing) {
        super(context);
        outgoing = isOutgoing;
        presenter = new SelneTorPresenter(confInfo);
    }

    @Override
    public View onCreateWindowView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(Layouts.confTimerFloatWindow, null, false);
        View top = view.findViewById(Ids.confTimerContainer);
        top.setBackground(ContextCompat.getDrawable(getWindowContext(),
                outgoing ? Drawables.confTimerBackgroundOutgoing : Drawables.confTimerBackground));
        // The timer must be assigned before presenter.attach below. Attach renders the current
        // state immediately and may call showWaiting or startTimer.
        timer = top.findViewById(Ids.confTimerChronometer);
        ImageView arrow = top.findViewById(Ids.confTimerArrow);
        arrow.setColorFilter(ContextCompat.getColor(getWindowContext(), Colors.confTimerArrowTint), PorterDuff.Mode.SRC_ATOP);
        top.setVisibility(View.VISIBLE);
        arrow.setImageDrawable(ContextCompat.getDrawable(getWindowContext(), Drawables.confTimerArrowIcon));

        presenter.attach(this);
        // The listener is added only after attach, so state callbacks always find a host set.
        presenter.registerListener();

        lifecycle.onNext(LifecycleEvent.CREATE);
        return view;
    }

    @Override
    public void onWindowDestroy() {
        timer.stop();
        // Unregistering before detach keeps a late state callback from reaching a null host.
        // DESTROY is emitted last to end the bound streams.
        presenter.unregisterListener();
        presenter.detach();
        lifecycle.onNext(LifecycleEvent.DESTROY);
    }

    @Override
    public void onWindowClick() {
        presenter.openSession();
    }

    public LifecycleTransformer bindUntilDestroy() {
        return RxLifecycle.bindUntilEvent(lifecycle, LifecycleEvent.DESTROY);
    }

    public boolean isSameConf(ConfInfo confInfo) {
        return presenter.isSameConf(confInfo);
    }

    public boolean isForConf(ConfInfo confInfo) {
        return isSameConf(confInfo);
    }

    @Override
    public ConfTimerWindow getWindow() {
        return this;
    }

    @Override
    public void startTimer(long base) {
        timer.setBase(base);
        timer.start();
    }

    @Override
    public void showWaiting() {
        timer.setText(Strings.confTimerPendingText);
    }

    @Override
    public Context getContext() {
        return getWindowContext();
    }
}
