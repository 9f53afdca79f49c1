/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), a cloud-storage service that
 * is not rebuilt here.  A path in a bucket.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Joins child paths dropping only one leading slash, where the real client also strips doubled and
 * trailing slashes.
 */
public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    public StorageReference child(String pathString) {
        String child = pathString.startsWith("/") ? pathString.substring(1) : pathString;
        return new StorageReference(storage, path.endsWith("/") ? path + child : path + "/" + child);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return new UploadTask(this);
    }

    public UploadTask putFile(Uri uri) {
        return putFile(uri, null);
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, 404, "object not found: " + path));
    }
}
