/*
 * Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), a cloud-storage client that
 * the registry does not serve.  Written from the app's callers: uploads a file with an HTTP PUT to
 * https://bucket.endpoint/key (https://endpoint/bucket/key at an IP address; or the endpoint's own
 * scheme), signed with the credentials in the service's header scheme (HMAC-SHA1 over verb, MD5,
 * type, date, security token and resource), over the configured OkHttp client. The answer reaches
 * the callback on OkHttp's thread.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSSClient {
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final OkHttpClient httpClient;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration configuration) {
        this.endpoint = endpoint.trim();
        this.credentialProvider = credentialProvider;
        ClientConfiguration conf = configuration == null ? new ClientConfiguration() : configuration;
        OkHttpClient base = conf.getOkHttpClient() == null ? new OkHttpClient() : conf.getOkHttpClient();
        this.httpClient = base.newBuilder()
                .connectTimeout(conf.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(conf.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(conf.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    private String objectUrl(String bucket, String key) {
        String scheme = "https://";
        String host = endpoint;
        int at = host.indexOf("://");
        if (at >= 0) {
            scheme = host.substring(0, at + 3);
            host = host.substring(at + 3);
        }
        // As the SDK does, a bucket at an IP address is reached by path (ip/bucket/key), else as its subdomain.
        String name = host.replaceFirst(":\\d+$", "");
        if (name.matches("[0-9.]+") || name.startsWith("[")) {
            return scheme + host + "/" + bucket + "/" + key;
        }
        return scheme + bucket + "." + host + "/" + key;
    }

    private String sign(String verb, String md5, String type, String date, String token, String resource) throws Exception {
        String canonical = verb + "\n" + (md5 == null ? "" : md5) + "\n" + (type == null ? "" : type) + "\n" + date + "\n"
                + (token == null || token.isEmpty() ? "" : "x-oss-security-token:" + token + "\n") + resource;
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(credentialProvider.getSecretKeyId().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(canonical.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        final File file = new File(request.getUploadFilePath());
        ObjectMetadata meta = request.getMetadata();
        String md5 = meta == null ? null : meta.getContentMD5();
        String type = meta == null || meta.getContentType() == null ? "application/octet-stream" : meta.getContentType();
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String token = credentialProvider.getSecurityToken();
        Request.Builder builder = new Request.Builder()
                .url(objectUrl(request.getBucketName(), request.getObjectKey()))
                .header("Date", date)
                .header("Content-Type", type);
        if (md5 != null) {
            builder.header("Content-MD5", md5);
        }
        if (token != null && !token.isEmpty()) {
            builder.header("x-oss-security-token", token);
        }
        Call call;
        try {
            String signature = sign("PUT", md5, type, date, token, "/" + request.getBucketName() + "/" + request.getObjectKey());
            builder.header("Authorization", "OSS " + credentialProvider.getAccessKeyId() + ":" + signature);
            call = httpClient.newCall(builder.put(RequestBody.create(file, MediaType.parse(type))).build());
        } catch (Exception e) {
            if (completedCallback != null) {
                completedCallback.onFailure(request, new ClientException(e.getMessage(), e), null);
            }
            return new OSSAsyncTask<>(httpClient.newCall(new Request.Builder().url("http://localhost/").build()));
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (completedCallback != null) {
                    completedCallback.onFailure(request, new ClientException(e.getMessage(), e), null);
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        if (request.getProgressCallback() != null) {
                            request.getProgressCallback().onProgress(request, file.length(), file.length());
                        }
                        if (completedCallback != null) {
                            completedCallback.onSuccess(request, new PutObjectResult(r.code(), r.header("ETag"), r.header("x-oss-request-id")));
                        }
                    } else if (completedCallback != null) {
                        String body = r.body() == null ? "" : r.body().string();
                        completedCallback.onFailure(request, null, new ServiceException(r.code(), r.message(), tag(body, "Code"), body));
                    }
                }
            }
        });
        return new OSSAsyncTask<>(call);
    }

    private static String tag(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        int end = xml.indexOf("</" + name + ">");
        return start >= 0 && end > start ? xml.substring(start + name.length() + 2, end) : null;
    }
}
