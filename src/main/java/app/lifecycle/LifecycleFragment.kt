/*
 * Turns each lifecycle callback of this Fragment into a LifecycleEvent on one BehaviorSubject and
 * builds Rx transformers on that stream. Creation-side callbacks (attach, create, view created,
 * start, resume) emit after calling super, while teardown callbacks (pause through detach) emit
 * before calling super. Because the subject replays its latest event, a late subscriber learns the
 * current state at once. bindToLifecycle and bindUntilEvent pass the subject to helper classes,
 * and waitForLifecycle holds items back until a chosen event appears.
 */
package app.lifecycle

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.trello.rxlifecycle4.LifecycleTransformer
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.subjects.BehaviorSubject

/**
 * A simple Fragment build in lifecycle observable
 */
open class LifecycleFragment : Fragment, LifecycleProvider {

    constructor() : super()

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    /**
     * Keeps only the most recent event, so each new subscriber first receives the state the
     * fragment is in right now.
     */
    private val lifecycleSubject: BehaviorSubject<LifecycleEvent> = BehaviorSubject.create()

    open fun <T> bindToLifecycle(): LifecycleTransformer<T> {
        return AutoDisposeHelper.bindFragment(lifecycleSubject)
    }

    /**
     * Holds each item until the subject shows the given event; if the latest event already equals
     * it, the item passes at once (current RESUME, event RESUME), otherwise it waits for a later
     * emission (current RESUME, event START waits for the next restart).
     */
    fun <T : Any> waitForLifecycle(event: LifecycleEvent) =
        ObservableTransformer<T, T> {
            takeUntilEvent(
                this, event, it
            )
        }

    /** The same wait for RxLifecycle's fragment event of the same name. */
    fun <T : Any> waitForLifecycle(event: com.trello.rxlifecycle4.android.FragmentEvent) =
        waitForLifecycle<T>(LifecycleEvent.valueOf(event.name))

    /**
     * The subject itself is handed over, so the binder sees every event this fragment emits.
     */
    override fun <T> bindUntilEvent(event: LifecycleEvent): LifecycleTransformer<T> {
        return LifecycleBinder.bindUntilEvent(lifecycleSubject, event)
    }

    /** RxLifecycle's fragment events, which many callers pass, are this fragment's events of the same name. */
    open fun <T> bindUntilEvent(event: com.trello.rxlifecycle4.android.FragmentEvent): LifecycleTransformer<T> =
        bindUntilEvent(LifecycleEvent.valueOf(event.name))

    /**
     * hide() gives callers a read-only view, so they cannot push events into the subject.
     */
    open fun lifecycle(): Observable<LifecycleEvent> {
        return lifecycleSubject.hide()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleSubject.onNext(LifecycleEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(LifecycleEvent.CREATE)
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(LifecycleEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(LifecycleEvent.RESUME)
    }

    /**
     * Emitted before super so subscribers react while the fragment has not yet run its own pause
     * logic.
     */
    override fun onPause() {
        lifecycleSubject.onNext(LifecycleEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(LifecycleEvent.DETACH)
        super.onDetach()
    }

    /**
     * CREATE_VIEW is emitted only after super has finished setting up the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleSubject.onNext(LifecycleEvent.CREATE_VIEW)
    }

    companion object {
        // Re-emits each upstream item once the fragment reaches the given lifecycle event
        private fun <T : Any> takeUntilEvent(
            fragment: LifecycleFragment,
            event: LifecycleEvent,
            upstream: Observable<T>
        ): ObservableSource<T> {
            // Every upstream item opens its own one-shot subscription to the subject filtered to
            // the event, then is mapped back to itself when that subscription's first match
            // arrives.
            return upstream.flatMap { t ->
                fragment.lifecycleSubject.filter { lifecycleEvent ->
                    lifecycleEvent == event
                }.firstElement().toObservable().map { t }
            }
        }
    }
}
