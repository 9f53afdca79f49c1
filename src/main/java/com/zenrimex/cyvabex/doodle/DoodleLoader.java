/*
 * Renders a doodle from its recorded move data into a bitmap and saves that bitmap as a JPEG file,
 * exposing both steps as RxJava observables. loadBitmap builds a DoodleLayout and a DoodleManager
 * off screen and wires each one's callbacks to the other, so that replaying the moves through the
 * layout feeds steps through the manager and back into the layout's drawing actions. loadDoodle
 * returns at once when the target file is already non-empty. Otherwise it keeps every waiting
 * emitter in the static cache map under the same key, so only the first subscriber renders and all
 * waiters share its result or its error.
 */
package com.zenrimex.cyvabex.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import account.ContextArgTask;
import account.NetworkTransformers;
import account.TripleHolder;

import app.call.ladder.DoodleDelegateData;
import app.call.ladder.DoodleListenerAdapter;
import app.call.ladder.SequenceStep;
import app.res.DimenRes;
import app.system.BitmapUtil;
import app.util2.DensityUtils;
import app.util2.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Emitter;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public abstract class DoodleLoader {

    /**
     * Maps a cache key to the list of emitters still waiting for that key's file; the entry is
     * removed when the render finishes or fails.
     */
    public static final Map cache = new HashMap();

    public static Map getCache() {
        return cache;
    }

    /**
     * The string passed here reaches restoreMoves as the move data, not as a cache key; loadDoodle
     * passes its moves argument in this slot.
     */
    public static Observable load(Context context, final String key, int size) {
        return loadBitmap(context, key, size);
    }

    /**
     * Emits exactly one rendered Bitmap and then completes. Callers own that bitmap; loadDoodle
     * recycles it after saving.
     */
    public static Observable loadBitmap(Context context, String key, int size) {
        return Observable.create(new ContextArgTask(context, key, Integer.valueOf(size)) {

            @Override
            public void subscribe(ObservableEmitter emitter) {
                final DoodleLayout layout;
                // The layout and the manager both get the pixel size of the doodle_size dimension,
                // so their coordinate conversions agree.
                int pixelSize = this.getContext().getResources().getDimensionPixelSize(DimenRes.doodle_size);
                layout = new DoodleLayout(this.getContext(), pixelSize, 5, -1);
                // The default sticker scale is pxToDp of the pixel size divided by the size
                // argument. For example, if pxToDp yields 150 and size is 50, the scale is 3.0.
                layout.setStickerDefaultScale((float) DensityUtils.pxToDp(this.getContext(), pixelSize) / (float) ((Integer) this.getSecond()).intValue());
                final DoodleManager manager = new DoodleManager(this.getContext(), pixelSize);
                // Maps manager steps onto layout drawing calls. Kind 4 steps arrive in
                // onTextChanged and delete an object, while onStickerRemoved and onItemRestored
                // draw nothing in this renderer.
                manager.setListener(
                        new DoodleManager.DoodleListener() {

                            @Override
                            public void onBrushAdded(SequenceStep step) {
                                layout.applyStrokeStyleAction(step, false);
                            }

                            @Override
                            public void onStickerRemoved(SequenceStep step) {
                            }

                            @Override
                            public void onTextChanged(SequenceStep step) {
                                layout.applyDeleteObjectAction(step, true);
                            }

                            @Override
                            public void onItemDefault(SequenceStep step) {
                                layout.applyAddObjectAction(step, true);
                            }

                            @Override
                            public void onStrokeAdded(SequenceStep step) {
                                layout.applyAddStrokeAction(step, true);
                            }

                            @Override
                            public void onClear() {
                                layout.applyClearAction();
                            }

                            @Override
                            public void onItemRestored(SequenceStep step) {
                            }
                        }
                );
                // Forwards layout events to the manager: stroke creation and points, brush
                // updates, commits, clears, remote data and history snapshots.
                layout.setDoodleListener(new DoodleListenerAdapter() {

                    @Override
                    public void commitPending() {
                        manager.createAction();
                    }

                    @Override
                    public void addNoteStep(String key, String text) {
                        manager.applyRemoteData(key, text);
                    }

                    @Override
                    public void addEventStep(String key, String text) {
                        List steps = manager.parseActions(key, text);
                        manager.dispatchActions(steps);
                    }

                    @Override
                    public void moveStep(int type, float width, int color) {
                        manager.updateBrush(type, width, color);
                    }

                    @Override
                    public void applyTransform(float x, float y, Matrix matrix) {
                        manager.addPosition(x, y, matrix);
                    }

                    @Override
                    public void clearSteps() {
                        manager.commitAction();
                    }

                    @Override
                    public void resetSteps() {
                        manager.clearAll();
                    }

                    @Override
                    public void addStep(SequenceStep step) {
                        manager.commitItem(step);
                    }

                    @Override
                    public DoodleDelegateData takeSnapshot() {
                        return manager.getState();
                    }

                    @Override
                    public void restoreSnapshot(DoodleDelegateData state) {
                        manager.restoreState(state);
                    }
                });
                // The handlers are started before the moves are replayed. The bitmap is read after
                // the replay and before the edit state is reset and the handlers are stopped.
                layout.startHandlers();
                layout.restoreMoves((String) this.getFirst(), true);
                Bitmap bitmap = layout.getDoodleCachedBitmap();
                layout.resetEditState();
                layout.stopHandlers();
                // onNext and onComplete run on whatever thread subscribes, because nothing in this
                // method switches schedulers.
                emitter.onNext(bitmap);
                emitter.onComplete();
            }
        });
    }

    public static Observable loadDoodle(Context context, final String key, final String moves, final int size) {
        return Observable.create(new ContextArgTask(context, key, new TripleHolder(moves, Integer.valueOf(size))) {

            @Override
            public void subscribe(ObservableEmitter emitter) {
                // File.length() returns 0 for a file that does not exist, so a missing file and an
                // empty one both lead to rendering.
                File file = new File(DoodleLoader.cacheFileName((String) this.getFirst()));
                // The file already holds data, so this subscriber is answered without rendering.
                if (file.length() > 0L) {
                    emitter.onNext(Boolean.TRUE);
                    emitter.onComplete();
                    return;
                }

                // Emitters waiting for the same key share one rendering
                List observableList = (List) DoodleLoader.getCache().get(getFirst());
                // The emitter that creates the list is also added to it, so it is notified through
                // the same queue as the later waiters.
                if (observableList == null) {
                    observableList = new ArrayList();
                }
                observableList.add(emitter);
                DoodleLoader.getCache().put((String) getFirst(), observableList);
                // Only the first waiter for a key starts the work; later waiters return and are
                // answered when that work finishes.
                if (observableList.size() > 1) {
                    return;
                }

                // Steps: render from the moves, pair the bitmap with the file path, save it as
                // JPEG at quality 100, recycle it, map the result to TRUE, then attach the cache
                // key to find the waiters.
                DoodleLoader.load(this.getContext(), (String) ((TripleHolder) this.getSecond()).getFirst(), ((Integer) ((TripleHolder) this.getSecond()).getSecond()).intValue())
                        .zipWith(Observable.just(file.getAbsolutePath()), (bitmap, fullPath) -> new TripleHolder(bitmap, fullPath))
                        .flatMap(task -> Observable.just(task)
                                .doOnNext(item -> BitmapUtil.saveBitmapAsJpeg((Bitmap) ((TripleHolder) item).getFirst(), (String) ((TripleHolder) item).getSecond(), 100))
                                .doOnNext(item -> ((Bitmap) ((TripleHolder) item).getFirst()).recycle())
                                .map(item -> Boolean.TRUE)
                                .compose(NetworkTransformers.ioToMainTransformer()))
                        .zipWith(Observable.just((String) this.getFirst()), (saved, cacheKey) -> (String) cacheKey)
                        .flatMap(cacheKey -> {
                            // Removing the entry before notifying means a later subscriber checks
                            // the file again instead of joining a list that is already finished.
                            List queue = (List) DoodleLoader.getCache().remove(cacheKey);
                            if (queue != null && queue.size() != 0) {
                                return Observable.fromIterable(queue);
                            }
                            return Observable.empty();
                        })
                        .doOnNext(waiter -> ((ObservableEmitter) waiter).onNext(Boolean.TRUE))
                        .doOnNext(waiter -> ((Emitter) waiter).onComplete())
                        .subscribe(waiter -> { }, error -> {
                            // On failure, every emitter queued under the key receives the error
                            // through tryOnError, and the entry is dropped so a later call can
                            // retry.
                            List failed = (List) DoodleLoader.getCache().remove(this.getFirst());
                            if (failed != null) {
                                for (Object waiter : failed) {
                                    ((ObservableEmitter) waiter).tryOnError((Throwable) error);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Builds the file path from the im_doodle_ prefix and the key; loadDoodle uses it both for the
     * existence check and as the save target.
     */
    public static String cacheFileName(String key) {
        return MediaUtils.getFilePath("im_doodle_", key);
    }
}
