/*
 * Stand-in for the AWS Android SDK (com.amazonaws), whose API-gateway client the registry does not
 * serve.  Written from the app's callers: builds a client of an @Service interface
 * whose execute(ApiRequest) sends the request over HTTP (OkHttp) to endpoint + path, with the API key
 * (x-api-key) and, when credentials are set, a Signature Version 4 signature for the region's
 * "execute-api" service; it answers with the status, headers and body.
 */
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClientFactory {
    private String endpoint;
    private String apiKey;
    private String region = "us-east-1";
    private AWSCredentialsProvider provider;
    private ClientConfiguration clientConfiguration = new ClientConfiguration();

    public ApiClientFactory endpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public ApiClientFactory apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public ApiClientFactory region(String region) {
        this.region = region;
        return this;
    }

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider provider) {
        this.provider = provider;
        return this;
    }

    public ApiClientFactory clientConfiguration(ClientConfiguration configuration) {
        this.clientConfiguration = configuration;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T build(Class<T> apiClass) {
        final String base = endpoint != null && !endpoint.isEmpty() ? endpoint
                : apiClass.getAnnotation(com.amazonaws.mobileconnectors.apigateway.annotation.Service.class).endpoint();
        final OkHttpClient http = new OkHttpClient.Builder()
                .connectTimeout(clientConfiguration.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(clientConfiguration.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(clientConfiguration.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
        // With the default maxErrorRetry of -1 this gives one attempt and no retries, unlike the
        // AWS SDK, where -1 means the retry policy's default count. Only an IOException from
        // OkHttp, such as a failed connection, starts another attempt.
        final int retries = Math.max(0, clientConfiguration.getMaxErrorRetry());
        return (T) Proxy.newProxyInstance(apiClass.getClassLoader(), new Class<?>[]{apiClass}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // In this stub every method of the interface except those of Object is sent as a raw
            // request, with its first argument cast to ApiRequest. The AWS SDK's client also
            // serves @Operation methods, whose arguments it builds into the request itself.
            ApiRequest request = (ApiRequest) args[0];
            IOException last = null;
            for (int attempt = 0; attempt <= retries; attempt++) {
                try {
                    return send(http, base, request);
                } catch (IOException e) {
                    last = e;
                }
            }
            throw new RuntimeException(last);
        });
    }

    private ApiResponse send(OkHttpClient http, String base, ApiRequest request) throws IOException {
        String path = request.getPath().startsWith("/") ? request.getPath() : "/" + request.getPath();
        HttpUrl.Builder url = HttpUrl.get(stripSlash(base) + path).newBuilder();
        for (Map.Entry<String, String> p : request.getParameters().entrySet()) {
            url.addQueryParameter(p.getKey(), p.getValue());
        }
        HttpUrl httpUrl = url.build();
        byte[] body = request.getBody() == null ? new byte[0] : request.getBody();
        Map<String, String> headers = new LinkedHashMap<>(request.getHeaders());
        headers.remove("Content-Length");
        if (apiKey != null && !apiKey.isEmpty()) {
            headers.put("x-api-key", apiKey);
        }
        if (provider != null && provider.getCredentials() != null) {
            sign(request.getHttpMethod().name(), httpUrl, headers, body, provider.getCredentials());
        }
        Request.Builder builder = new Request.Builder().url(httpUrl);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        String contentType = headers.getOrDefault("Content-Type", "application/json");
        String method = request.getHttpMethod().name();
        boolean hasBody = !method.equals("GET") && !method.equals("HEAD");
        builder.method(method, hasBody ? RequestBody.create(body, MediaType.parse(contentType)) : null);
        try (Response response = http.newCall(builder.build()).execute()) {
            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : response.headers().names()) {
                responseHeaders.put(name, response.header(name));
            }
            byte[] content = response.body() == null ? null : response.body().bytes();
            return new ApiResponse(response.code(), response.message(), responseHeaders,
                    content == null || content.length == 0 ? null : content);
        }
    }

    private static String stripSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /** Signature Version 4 over the method, path, query, signed headers and body hash. */
    private void sign(String method, HttpUrl url, Map<String, String> headers, byte[] body, AWSCredentials credentials) {
        try {
            long now = System.currentTimeMillis() - SDKGlobalConfiguration.getGlobalTimeOffset() * 1000L;
            SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            stamp.setTimeZone(TimeZone.getTimeZone("UTC"));
            String amzDate = stamp.format(new Date(now));
            String day = amzDate.substring(0, 8);
            String payloadHash = hex(MessageDigest.getInstance("SHA-256").digest(body));
            String host = url.host() + (url.port() == HttpUrl.defaultPort(url.scheme()) ? "" : ":" + url.port());
            headers.put("x-amz-date", amzDate);
            TreeMap<String, String> signed = new TreeMap<>();
            signed.put("host", host);
            for (Map.Entry<String, String> h : headers.entrySet()) {
                signed.put(h.getKey().toLowerCase(Locale.US), h.getValue().trim());
            }
            StringBuilder canonicalHeaders = new StringBuilder();
            StringBuilder signedHeaders = new StringBuilder();
            for (Map.Entry<String, String> h : signed.entrySet()) {
                canonicalHeaders.append(h.getKey()).append(':').append(h.getValue()).append('\n');
                signedHeaders.append(signedHeaders.length() == 0 ? "" : ";").append(h.getKey());
            }
            TreeMap<String, String> query = new TreeMap<>();
            for (String name : url.queryParameterNames()) {
                query.put(encode(name), encode(url.queryParameter(name)));
            }
            StringBuilder canonicalQuery = new StringBuilder();
            for (Map.Entry<String, String> q : query.entrySet()) {
                canonicalQuery.append(canonicalQuery.length() == 0 ? "" : "&").append(q.getKey()).append('=').append(q.getValue());
            }
            String canonicalRequest = method + "\n" + url.encodedPath() + "\n" + canonicalQuery + "\n"
                    + canonicalHeaders + "\n" + signedHeaders + "\n" + payloadHash;
            String scope = day + "/" + region + "/execute-api/aws4_request";
            String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
                    + hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
            byte[] key = hmac(("AWS4" + credentials.getAWSSecretKey()).getBytes(StandardCharsets.UTF_8), day);
            key = hmac(key, region);
            key = hmac(key, "execute-api");
            key = hmac(key, "aws4_request");
            String signature = hex(hmac(key, toSign));
            headers.put("Authorization", "AWS4-HMAC-SHA256 Credential=" + credentials.getAWSAccessKeyId() + "/" + scope
                    + ", SignedHeaders=" + signedHeaders + ", Signature=" + signature);
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign the request", e);
        }
    }

    private static String encode(String s) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
