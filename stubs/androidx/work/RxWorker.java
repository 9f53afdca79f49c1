/*
 * Stand-in for androidx.work:work-rxjava2's RxWorker, which the registry doesn't serve.
 * A ListenableWorker whose work is the Single that createWork() returns, run on the worker's
 * background executor; the Single's value is the work's result, and stopping the worker disposes it.
 * The app's workers return an RxJava 2 Single (the library's type) or an RxJava 3 one, so createWork()
 * is declared to return Object and both kinds are run.
 */
package androidx.work;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

public abstract class RxWorker extends ListenableWorker {
    private Runnable disposer;

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    /** An io.reactivex.Single or io.reactivex.rxjava3.core.Single of the work's Result. */
    public abstract Object createWork();

    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            Object work = createWork();
            if (work instanceof io.reactivex.Single) {
                @SuppressWarnings("unchecked")
                io.reactivex.Single<Result> single = (io.reactivex.Single<Result>) work;
                io.reactivex.disposables.Disposable d = single
                        .subscribeOn(io.reactivex.schedulers.Schedulers.from(getBackgroundExecutor()))
                        .subscribe(completer::set, completer::setException);
                disposer = d::dispose;
            } else if (work instanceof io.reactivex.rxjava3.core.Single) {
                @SuppressWarnings("unchecked")
                io.reactivex.rxjava3.core.Single<Result> single = (io.reactivex.rxjava3.core.Single<Result>) work;
                io.reactivex.rxjava3.disposables.Disposable d = single
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(getBackgroundExecutor()))
                        .subscribe(completer::set, completer::setException);
                disposer = d::dispose;
            } else {
                completer.setException(new IllegalStateException("createWork() must return a Single, got " + work));
            }
            return "RxWorker";
        });
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Runnable d = disposer;
        if (d != null) {
            d.run();
        }
    }
}
