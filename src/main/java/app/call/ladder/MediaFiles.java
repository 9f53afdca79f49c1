/*
 * Static helpers that build timestamped media paths under a memories directory, derive sibling
 * files with other extensions, find a named favorite file across several storage locations, and
 * save or remove saved items in Realm. enqueueFavorite builds an item and passes it, with a group
 * name, to saveFavorite on a background scheduler. saveFavorite copies the item into Realm, finds
 * or creates the group keyed by uri, and inserts the item by date so the group's list stays newest
 * first. removeFavorite wraps unlinkFile in a transaction; unlinkFile deletes the item, drops an
 * emptied group, or else refreshes the group's latest item from the list head.
 */
package app.call.ladder;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.message.RealmHelper;
import app.message.RecollectionGroup;
import app.message.RecollectionItem;

import account.TripleHolder;

import app.system.FileUtils;
import app.system.MtcDelegate;

import app.util2.MediaUtils;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.reactivex.rxjava3.core.Observable;

public abstract class MediaFiles {

    /**
     * Each call creates the Video directory if needed and names the file with a 17-digit
     * year-to-millisecond stamp, so two calls in the same millisecond return the same path.
     */
    public static String newVideoPath(Context context) {
        return ensureDir(context, "Video") + File.separator + timestampName() + ".mp4";
    }

    /**
     * Uses the same stamp with a "_self" suffix, so a pair made in the same millisecond shares one
     * stem.
     */
    public static String newSelfVideoPath(Context context) {
        return ensureDir(context, "Video") + File.separator + timestampName() + "_self.mp4";
    }

    public static String newDoodlePath(Context context) {
        return ensureDir(context, "Doodle") + File.separator + timestampName() + ".jpg";
    }

    /**
     * Null in gives null; otherwise the same path with its extension replaced by "base".
     */
    public static @Nullable File toBaseFile(File videoFile) {
        if (videoFile == null) {
            return null;
        }
        String jsonFile = FileUtils.replaceExtension(videoFile.getAbsolutePath(), "base");
        return new File(jsonFile);
    }

    /**
     * A null videoFile throws NullPointerException from getAbsolutePath.
     */
    public static File toJsonFile(File videoFile) {
        String jsonFile = FileUtils.replaceExtension(videoFile.getAbsolutePath(), "json");
        return new File(jsonFile);
    }

    public static String toJsonPath(String videoPath) {
        return FileUtils.replaceExtension(videoPath, "json");
    }

    public static String newVoicePath(Context context) {
        return ensureDir(context, "Voice") + File.separator + timestampName() + ".amr";
    }

    /**
     * Searches in a fixed order and the first existing file wins: external favorite, external
     * CyvaBex, internal favorite, internal CyvaBex, then the "CyvaBex" files subdir. An empty or
     * null name comes back unchanged.
     */
    public static String findFavoriteFile(Context context, String filename) {
        if (TextUtils.isEmpty(filename)) {
            return filename;
        }

        // External locations are checked only while external storage is mounted; otherwise the
        // search starts at the internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = Environment.getExternalStorageDirectory();
            if (dir != null) {
                File file = new File(dir.getAbsolutePath()
                        + File.separator + MtcDelegate.getAppName(context)
                        + File.separator + "favorite"
                        + File.separator + filename);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }

                file = new File(dir.getAbsolutePath()
                        + File.separator + MtcDelegate.getAppName(context)
                        + File.separator + "CyvaBex"
                        + File.separator + filename);
                if (file.exists()) {
                    return file.getAbsolutePath();
                }
            }
        }

        File dir = context.getFilesDir();
        File file = new File(dir.getAbsolutePath()
                + File.separator + MtcDelegate.getAppName(context)
                + File.separator + "favorite"
                + File.separator + filename);
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        file = new File(dir.getAbsolutePath()
                + File.separator + MtcDelegate.getAppName(context)
                + File.separator + "CyvaBex"
                + File.separator + filename);
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        dir = MediaUtils.getFilesSubDir(context, "CyvaBex");
        file = new File(dir.getAbsolutePath() + File.separator + filename);
        if (file.exists()) {
            return file.getAbsolutePath();
        }

        // With no match the bare name comes back, not null, so callers get a relative name instead
        // of an absolute path.
        return filename;
    }

    public static String ensureDir(Context context, String dir) {
        String path = MediaUtils.getMemoriesDir(context) + File.separator + dir;
        File file = new File(path);
        if (!file.exists()) {
            // The result of mkdirs is ignored, so the returned path may not exist if creation
            // failed.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String timestampName() {
        // Locale.ENGLISH keeps the digits ASCII on any device locale, and a fresh formatter per
        // call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.ENGLISH);
        return formatter.format(new Date());
    }

    public static void enqueueFavorite(String uri,
                                       String type,
                                       String filePath,
                                       String filePathSelf,
                                       String name) {
        final RecollectionItem item = new RecollectionItem();
        item.setUri(uri);
        item.setFilePath(filePath);
        item.setDate(System.currentTimeMillis());
        item.setType(type);
        // The self path is stored only when non-empty, so items without one keep the field's
        // default.
        if (!TextUtils.isEmpty(filePathSelf)) {
            item.setFilePathSelf(filePathSelf);
        }

        // The method returns before the save runs; saving happens later on the background
        // scheduler.
        Observable.just(new TripleHolder(item, name))
                .doOnNext(holder -> saveFavorite(holder))
                .subscribeOn(account.Schedulers.background())
                .subscribe();
    }

    public static void saveFavorite(TripleHolder holder) {
        try (Realm realm = RealmHelper.getRealm()) {
            realm.beginTransaction();
            try {
                RecollectionItem item = (RecollectionItem) holder.getFirst();
                // copyToRealm returns the managed copy, and the later group and list operations
                // need that managed object, not the detached one.
                item = realm.copyToRealm(item);

                // Add to group
                String uri = item.getUri();
                RecollectionGroup group = realm.where(RecollectionGroup.class).equalTo("uri", uri).findFirst();
                if (group == null) {
                    // A new group takes the uri as its primary key.
                    group = realm.createObject(RecollectionGroup.class, item.getUri());
                }
                // The name is overwritten on every save, so the most recent caller's name wins.
                group.setName((String) holder.getSecond());
                RealmList<RecollectionItem> items = group.getItems();
                // Example: list dates 300, 200, 100 and a new date 250 gives 250-300 = -50 at
                // index 0 and 250-200 = 50 at index 1, so the item goes in at 1.
                int index = findInsertIndex(items, item);
                // Index 0 means no existing item is newer, so this item becomes the group's
                // latest.
                if (index == 0) {
                    group.setLatestDate(item.getDate());
                    group.setLatestItem(item);
                }
                items.add(index, item);
                realm.commitTransaction();
            } catch (Throwable e) {
                // Roll back on failure; the error is not rethrown
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }
        }
    }

    // Items are kept newest first
    public static int findInsertIndex(RealmList<RecollectionItem> items, RecollectionItem item) {
        // Returns the first position holding a strictly older item; an equal date gives 0
        // difference, so ties go after existing items, and an empty list gives 0.
        for (int i = 0; i < items.size(); i++) {
            RecollectionItem current = items.get(i);
            long d = item.getDate() - current.getDate();
            if (d > 0) {
                return i;
            }
        }
        return items.size();
    }

    public static void removeFavorite(RecollectionGroup entry, RecollectionItem item) {
        final String uri = entry.getUri();
        final String filePath = item.getFilePath();
        // executeTransaction commits when the lambda returns and cancels if it throws.
        try (Realm realm = RealmHelper.getRealm()) {
            realm.executeTransaction(realm1 -> {
                unlinkFile(uri, filePath, realm1);
            });
        }
    }

    public static void unlinkFile(String uri, String filePath, Realm realm) {
        RecollectionGroup group = realm.where(RecollectionGroup.class).equalTo("uri", uri).findFirst();
        if (group == null) {
            return;
        }

        // The item is looked up across all items by filePath, not only within this group's list.
        RecollectionItem item =  realm.where(RecollectionItem.class).equalTo("filePath", filePath).findFirst();
        if (item == null) {
            return;
        }

        // Update latest item
        boolean removeLastItem = item.getFilePath().equals(group.getLatestItem().getFilePath());

        // Remove item
        item.deleteFromRealm();

        // Deleting a managed object also removes it from the group's RealmList, so an empty list
        // here means it was the group's last item.
        if (group.getItems().isEmpty()) {
            // Remove group
            group.deleteFromRealm();
        } else {
            // Update latest item
            if (removeLastItem) {
                // Update latest item
                RecollectionItem latestItem = group.getItems().get(0);
                // Because the list is kept newest first, index 0 is the newest remaining item.
                group.setLatestItem(latestItem);
                group.setLatestDate(latestItem.getDate());
            }
        }
    }
}
