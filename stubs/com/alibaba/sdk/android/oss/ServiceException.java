/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), a cloud-storage client that
 * the registry does not serve.  A refusal from the storage service, with its HTTP status and error code.
 */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    private final int statusCode;
    private final String errorCode;
    private final String rawMessage;

    public ServiceException(int statusCode, String message, String errorCode, String rawMessage) {
        super(message);
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.rawMessage = rawMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
