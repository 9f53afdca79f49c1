/*
 * Runs a loopback HTTP server, points an AwsApiClient built by ApiClientFactory at it, and sends
 * one signed POST. The server's handler records what it received in the map seen, then answers 201
 * with a small JSON body and a request id header. After execute returns, the ApiResponse is
 * compared with that answer and the recorded request with what was sent. The server is stopped in
 * finally, so a failed assertion does not leave it bound.
 */
package com.zenrimex.cyvabex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.util.IOUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AwsApiClientTest {

    @Test
    public void signedRequestReachesTheServerAndItsAnswerComesBack() throws Exception {
        Map<String, String> seen = new HashMap<>();
        // Port 0 lets the system pick a free port, which is read back later through getAddress; a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("uri", exchange.getRequestURI().toString());
            seen.put("apiKey", exchange.getRequestHeaders().getFirst("x-api-key"));
            seen.put("authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            // The whole body is read before the response is sent, so the recorded body is exactly
            // what the client wrote.
            seen.put("body", new String(IOUtils.toByteArray(exchange.getRequestBody()), StandardCharsets.UTF_8));
            byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("x-amzn-RequestId", "r-1");
            // A positive length fixes Content-Length at answer.length bytes; closing the body
            // stream in try-with-resources completes the exchange.
            exchange.sendResponseHeaders(201, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            // The endpoint carries the stage path /prod on the server's own port, so every request
            // path lands under it.
            AwsApiClient client = new ApiClientFactory()
                    .credentialsProvider(() -> new BasicAWSCredentials("AKID", "secret"))
                    .region("eu-west-1")
                    .apiKey("key-1")
                    .endpoint("http://127.0.0.1:" + server.getAddress().getPort() + "/prod")
                    .clientConfiguration(new ClientConfiguration().withConnectionTimeout(5000).withSocketTimeout(5000))
                    .build(AwsApiClient.class);

            ApiResponse response = client.execute(new ApiRequest("AwsApiClient")
                    .withHttpMethod(HttpMethodName.POST)
                    .withPath("/user/info")
                    .withParameter("lang", "en")
                    .withHeader("Content-Type", "application/json")
                    .withBody("{\"uid\":\"u1\"}"));

            assertEquals(201, response.getStatusCode());
            assertEquals("{\"ok\":true}", IOUtils.toString(response.getContent()));
            assertEquals("r-1", response.getHeaders().get("x-amzn-RequestId"));
            assertEquals("POST", seen.get("method"));
            // Endpoint path, request path and query join as /prod + /user/info + ?lang=en.
            assertEquals("/prod/user/info?lang=en", seen.get("uri"));
            assertEquals("key-1", seen.get("apiKey"));
            assertEquals("{\"uid\":\"u1\"}", seen.get("body"));
            String authorization = seen.get("authorization");
            // The Signature Version 4 credential scope is key/date/region/service/aws4_request;
            // the date changes from day to day, so only the fixed parts are checked.
            assertTrue(authorization, authorization.startsWith("AWS4-HMAC-SHA256 Credential=AKID/"));
            assertTrue(authorization, authorization.contains("/eu-west-1/execute-api/aws4_request"));
            // Signed header names are lowercased and sorted, hence content-type before host,
            // x-amz-date and x-api-key.
            assertTrue(authorization, authorization.contains("SignedHeaders=content-type;host;x-amz-date;x-api-key"));
        } finally {
            server.stop(0);
        }
    }
}
