/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), a cloud-storage service that
 * is not rebuilt here.  Told of a task's progress.
 */
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
