/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), a cloud-storage service that
 * is not rebuilt here.  An upload; no storage service answers here, so it fails with
 * StorageException ERROR_RETRY_LIMIT_EXCEEDED.
 */
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(StorageReference reference) {
        source.setException(new StorageException(StorageException.ERROR_RETRY_LIMIT_EXCEEDED, 0,
                "storage service not reachable: " + reference.getPath()));
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final StorageReference storage;

        TaskSnapshot(long bytesTransferred, long totalByteCount, StorageReference storage) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.storage = storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }
    }
}
