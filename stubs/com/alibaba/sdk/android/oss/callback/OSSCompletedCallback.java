/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), a cloud-storage client that
 * the registry does not serve.  Told how a request ended.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<T1, T2> {
    void onSuccess(T1 request, T2 result);

    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
