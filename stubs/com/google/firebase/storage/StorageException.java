/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), a cloud-storage service that
 * is not rebuilt here.  A storage failure with its code and HTTP result.
 */
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_RETRY_LIMIT_EXCEEDED = -13030;
    public static final int ERROR_NOT_AUTHENTICATED = -13020;
    public static final int ERROR_CANCELED = -13040;

    private final int errorCode;
    private final int httpResultCode;

    public StorageException(int errorCode, int httpResultCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.httpResultCode = httpResultCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getHttpResultCode() {
        return httpResultCode;
    }
}
