/*
 * Runs on the IntentService worker thread, one intent at a time, and takes no data from the
 * intent. It first reads every image and video row of the external media store into new MediaFile
 * objects. Then, in one Realm transaction, it carries stored per-row state over by id, deletes
 * stored rows whose id was not scanned, and writes the scanned list.
 */
package com.zenrimex.cyvabex;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrimex.cyvabex.realm.media.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.message.RealmHelper;
import app.util2.LogUtil;
import io.realm.Realm;

/**
 * Copies the device's images (media type 1) and videos (3) from the media store into the stored
 * MediaFile list that the media picker shows, newest first. A row keeps its picker selection and
 * edit uri; image and video rows whose file left the store are dropped (other rows stay). Started by MediaStoreObserverManager on
 * each store change.
 */
public class MediaIntentService extends IntentService {

    /**
     * Column order is the cursor index order used in onHandleIntent; moving or inserting a column
     * means renumbering every getX call.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
            MediaStore.MediaColumns.ORIENTATION,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
    };

    public MediaIntentService() {
        super("MediaIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<MediaFile> scanned = new ArrayList<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?)";
        // The two placeholders take the image and video type codes, matching the 1 and 3 used in
        // the Realm query below.
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        try (Cursor cursor = getContentResolver().query(uri, PROJECTION, selection, args,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")) {
            // A null cursor leaves scanned empty, and the merge then deletes every stored image
            // and video row.
            while (cursor != null && cursor.moveToNext()) {
                MediaFile file = new MediaFile();
                file.id = cursor.getLong(0);
                file.mediaType = cursor.getInt(1);
                file.mimeType = cursor.getString(2);
                file.data = cursor.getString(3);
                file.displayName = cursor.getString(4);
                file.size = cursor.getLong(5);
                file.dateAdded = cursor.getLong(6);
                file.dateModified = cursor.getLong(7);
                file.width = cursor.getInt(8);
                file.height = cursor.getInt(9);
                file.orientation = cursor.getInt(10);
                file.duration = cursor.getLong(11);
                file.bucketId = cursor.getInt(12);
                file.bucketDisplayName = cursor.getString(13);
                scanned.add(file);
            }
        } catch (RuntimeException e) {
            LogUtil.errorWithThrowable("MediaIntentService", "media store query failed", e);
            return;
        }
        try (Realm realm = RealmHelper.getRealm()) {
            realm.executeTransaction(r -> {
                // Holds the stored image and video rows by id. Whatever is still here after the
                // scan loop has no media store row any more.
                Map<Long, MediaFile> kept = new HashMap<>();
                for (MediaFile old : r.where(MediaFile.class).in("mediaType", new Integer[]{1, 3}).findAll()) {
                    kept.put(old.id, old);
                }
                for (MediaFile file : scanned) {
                    MediaFile old = kept.remove(file.id);
                    if (old != null) {
                        // The scanned object replaces the stored one when written, so the picker
                        // selection, edit uri and parsed state are copied over first; otherwise
                        // they would be lost.
                        file.selectedIndex = old.selectedIndex;
                        file.selectedIndexForPreview = old.selectedIndexForPreview;
                        file.editUri = old.editUri;
                        file.parsed = old.parsed;
                    }
                }
                // Rows of other media types never enter kept, so they survive.
                for (MediaFile gone : kept.values()) {
                    gone.deleteFromRealm();
                }
                // Written after the deletes in the same transaction, so readers see either the old
                // list or the new one, never a mix.
                r.insertOrUpdate(scanned);
            });
        }
    }
}
