/*
 * Queries and updates MediaFile records in Realm for a media selection. Query methods filter by a
 * media-type mask, bucket and selection index. A selectedIndex above 0 marks a selected file, 0 an
 * unselected one, and selectedIndexForPreview runs alongside it. The Observable tasks open their
 * own Realm, write inside a transaction, emit a detached copy or TRUE, and go through
 * backgroundToMainTransformer. clearEditUris needs an open transaction, which
 * clearEditUrisInTransaction supplies.
 */
package app.media;

import app.errors.ErrorCodeException;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrimex.cyvabex.realm.media.MediaFile;

import app.message.RealmHelper;

import account.ContextArgTask;
import account.NetworkTransformers;

import app.media2.MediaFiles;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public abstract class MediaQueries {
    /**
     * The way to call clearEditUris when no write transaction is open yet; executeTransaction
     * commits when it returns.
     */
    public static void clearEditUrisInTransaction(Realm realm) {
        realm.executeTransaction(MediaQueries::clearEditUris);
    }

    /**
     * Emits a single TRUE once resetSelectedIndexes has run; that method catches its own errors,
     * so TRUE comes even when its transaction was cancelled.
     */
    public static Observable createResetSelectedIndexesTask() {
        return Observable.just(Boolean.TRUE)
                .doOnNext(MediaQueries::resetSelectedIndexes)
                .map(MediaQueries::mapToTrue)
                .compose(NetworkTransformers.backgroundToMainTransformer());
    }

    /**
     * Returns matching files newest first; with async true the results come from findAllAsync and
     * fill in later, otherwise findAll loads them at once.
     */
    public static RealmResults<MediaFile> queryMediaFiles(Realm realm, int maskMedia, boolean queryGifsOnly, int bucketId, boolean async) {
        // mask bit 1 selects media type 1, mask bit 2 selects media type 3
        Integer[] mediaTypes;
        // A mask with neither bit set falls back to type 1, e.g. mask 3 gives {1, 3}, mask 2 gives
        // {3} and mask 0 gives {1}.
        if ((maskMedia & 1) == 1 && (maskMedia & 2) == 2) {
            mediaTypes = new Integer[]{1, 3};
        } else if ((maskMedia & 2) == 2) {
            mediaTypes = new Integer[]{3};
        } else {
            mediaTypes = new Integer[]{1};
        }
        RealmQuery<MediaFile> rq = realm.where(MediaFile.class).notEqualTo("orientation", -1)
                .in("mediaType", mediaTypes)
                .sort("dateAdded", Sort.DESCENDING);
        // Both -1 and -2 skip the bucket filter, so files from every bucket match.
        if (bucketId != -1 && bucketId != -2) {
            rq = rq.equalTo("bucketId", bucketId);
        }
        // The OR widens the match to records with mediaType -1 as well as those meeting the type
        // and bucket conditions.
        if (queryGifsOnly) {
            rq = rq.or().equalTo("mediaType", -1);
        }
        if (async) {
            return rq.findAllAsync();
        }
        return rq.findAll();
    }

    /**
     * Uses the same type mask as queryMediaFiles but spans all buckets, grouped by bucketId
     * ascending and newest first within each bucket, loaded synchronously.
     */
    public static RealmResults<MediaFile> queryMediaSortedByBucket(Realm realm, int maskMedia) {
        Integer[] mediaTypes;
        if ((maskMedia & 1) == 1 && (maskMedia & 2) == 2) {
            mediaTypes = new Integer[]{1, 3};
        } else if ((maskMedia & 2) == 2) {
            mediaTypes = new Integer[]{3};
        } else {
            mediaTypes = new Integer[]{1};
        }
        return realm.where(MediaFile.class).notEqualTo("orientation", -1)
                .in("mediaType", mediaTypes)
                .sort(new String[]{"bucketId", "dateAdded"},
                        new Sort[]{Sort.ASCENDING, Sort.DESCENDING})
                .findAll();
    }

    /**
     * Files in the preview selection, ordered by preview index; files whose index is 0 are left
     * out. Loaded asynchronously.
     */
    public static RealmResults<MediaFile> queryPreviewSelection(Realm realm) {
        return realm.where(MediaFile.class)
                .greaterThan("selectedIndexForPreview", 0)
                .sort("selectedIndexForPreview")
                .findAllAsync();
    }

    /**
     * Synchronous, so moveToFront can index into it at once inside its transaction; while indexes
     * run 1..n without gaps, position i holds index i+1.
     */
    public static RealmResults<MediaFile> querySelectedMedia(Realm realm) {
        return realm.where(MediaFile.class)
                .greaterThan("selectedIndex", 0)
                .sort("selectedIndex")
                .findAll();
    }

    /**
     * Same filter and order as querySelectedMedia, but filled in asynchronously.
     */
    public static RealmResults<MediaFile> queryPreviewSelectedMedia(Realm realm) {
        return realm.where(MediaFile.class)
                .greaterThan("selectedIndex", 0)
                .sort("selectedIndex")
                .findAllAsync();
    }

    /**
     * Call only inside a write transaction. Matches files that are selected or carry a non-empty
     * editUri, then clears both indexes and the edit URI on each of them.
     */
    public static void clearEditUris(Realm realm) {
        RealmResults<MediaFile> results = realm.where(MediaFile.class)
                .greaterThan("selectedIndex", 0)
                .or()
                .beginGroup()
                .isNotEmpty("editUri")
                .isNotNull("editUri")
                .endGroup()
                .findAll();
        if (results.isEmpty()) {
            return;
        }
        for (MediaFile mediaFile : results) {
            mediaFile.setSelectedIndex(0);
            mediaFile.setSelectedIndexForPreview(0);
            mediaFile.setEditUri(null);
        }
    }

    /**
     * Copies selectedIndex into selectedIndexForPreview for every file with either index above 0,
     * so the preview starts from the current selection; files only in the preview get 0 and drop
     * out. The Boolean argument only lets the method serve as a doOnNext consumer.
     */
    public static void resetSelectedIndexes(Boolean trigger) {
        try (Realm realm = RealmHelper.getRealm()) {
            RealmResults<MediaFile> results = realm.where(MediaFile.class)
                    .greaterThan("selectedIndex", 0)
                    .or()
                    .greaterThan("selectedIndexForPreview", 0)
                    .findAll();
            // Any failure cancels the transaction and is swallowed, so nothing partial is
            // committed and the caller sees no error.
            realm.beginTransaction();
            try {
                for (MediaFile mediaFile : results) {
                    mediaFile.setSelectedIndexForPreview(mediaFile.getSelectedIndex());
                }
                realm.commitTransaction();
            } catch (Throwable t) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    public static Boolean mapToTrue(Boolean trigger) {
        return Boolean.TRUE;
    }

    /**
     * Sets a new edit URI on the record with mediaFile's id, deleting the media at the old edit
     * URI first if one is set, and emits a detached copy; a missing record fails with
     * ErrorCodeException.
     */
    public static Observable updateEditUri(final MediaFile mediaFile, String editUri) {
        // Only the id and URI go into the task, as the casts on getFirst and getSecond show; the
        // record is looked up again in the Realm opened on the subscribing thread.
        return Observable.create(new ContextArgTask(mediaFile.getId(), editUri) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    MediaFile managedFile = realm.where(MediaFile.class)
                            .equalTo("id", (Long) getFirst())
                            .findFirst();
                    if (managedFile == null) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new ErrorCodeException());
                        }
                        return;
                    }
                    realm.beginTransaction();
                    try {
                        // If anything in this block throws, the transaction is cancelled, so the
                        // stored URI stays unchanged.
                        if (!TextUtils.isEmpty(managedFile.getEditUri())) {
                            MediaFiles.deleteMedia(Uri.parse(managedFile.getEditUri()));
                        }
                        managedFile.setEditUri((String) getSecond());
                        // The copy is detached from Realm, so it stays usable after
                        // try-with-resources closes the Realm.
                        MediaFile managedCopy = realm.copyFromRealm(managedFile);
                        realm.commitTransaction();
                        emitter.onNext(managedCopy);
                    } catch (Throwable t) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onError(new ErrorCodeException(t));
                        }
                    } finally {
                        emitter.onComplete();
                    }
                }
            }
        }).compose(NetworkTransformers.backgroundToMainTransformer());
    }

    /**
     * Toggles the file's place in the selection: an unselected file is appended with the next
     * index; a selected one is removed and the files after it close the gap. Emits a detached copy
     * of the record.
     */
    public static Observable moveToFront(final MediaFile mediaFile) {
        return Observable.create(new ContextArgTask(mediaFile.getId()) {
            @Override
            public void subscribe(ObservableEmitter emitter) {
                try (Realm realm = RealmHelper.getRealm()) {
                    MediaFile managedFile = realm.where(MediaFile.class)
                            .equalTo("id", (Long) getFirst())
                            .findFirst();
                    if (managedFile == null) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new ErrorCodeException());
                        }
                        return;
                    }
                    realm.beginTransaction();
                    try {
                        RealmResults<MediaFile> orderedMedia = querySelectedMedia(realm);
                        if (managedFile.getSelectedIndex() == 0) {
                            // not selected yet: append to the end of the selection
                            managedFile.setSelectedIndex((orderedMedia.size() + 1));
                        } else {
                            // deselect: shift the indexes of the following items down by one
                            if (managedFile.getSelectedIndex() < orderedMedia.size()) {
                                // With indexes 1, 2, 3 and the file at 2, size is 3 and the loop
                                // runs for i=2, setting the item at position 2 (index 3) to 2; the
                                // file then gets 0, leaving 1, 2. When the file is last, the loop
                                // is skipped.
                                for (int i = managedFile.getSelectedIndex(); i < orderedMedia.size(); i++) {
                                    MediaFile item = orderedMedia.get(i);
                                    if (item != null) {
                                        item.setSelectedIndex(i);
                                    }
                                }
                            }
                            managedFile.setSelectedIndex(0);
                        }
                        MediaFile managedCopy = realm.copyFromRealm(managedFile);
                        realm.commitTransaction();
                        emitter.onNext(managedCopy);
                    } catch (Throwable t) {
                        if (realm.isInTransaction()) {
                            realm.cancelTransaction();
                        }
                        if (!emitter.isDisposed()) {
                            emitter.onError(new ErrorCodeException(t));
                        }
                    } finally {
                        emitter.onComplete();
                    }
                }
            }
        }).compose(NetworkTransformers.backgroundToMainTransformer());
    }
}
