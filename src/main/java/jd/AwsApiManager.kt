/*
 * Sends signed API Gateway requests through one AWS client and moves to a fallback host when a
 * request fails. All hosts, keys and the region come from the credential object, and remote config
 * may override the primary and fallback hosts. execute builds the request and maps the status to a
 * result or an ErrorCodeException. On a failure that qualifies for fallback, it calls
 * switchToFallback, which swaps selectedUrl and rebuilds apiClient, and then retries once.
 */
package jd

import com.zenrimex.cyvabex.CredentialHolder
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.http.AwsApiClient
import com.zenrimex.cyvabex.settings.EnvironmentActivity
import app.config.ConfigManager
import app.errors.ErrorCodeException
import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.BasicAWSCredentials
import java.io.IOException
import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory
import com.amazonaws.mobileconnectors.apigateway.ApiRequest
import org.json.JSONObject
import com.amazonaws.util.IOUtils
import com.amazonaws.util.StringUtils
import app.system.MtcDelegate
import app.util2.LogUtil

object AwsApiManager {

    private val defaultUrl = CredentialHolder.getCredential().optString("default_url")

    private val defaultFallbackUrl = CredentialHolder.getCredential().optString("fallback_url")

    private val testUrl = CredentialHolder.getCredential().optString("test_url")

    val COMMON_URL = CredentialHolder.getCredential().optString("common_url")

    private val fallbackCommonUrl = CredentialHolder.getCredential().optString("fallback_common_url")

    /**
     * In debug mode the config lookup is skipped and the credential value is used; otherwise a
     * config value can override it.
     */
    private val httpHost = if (!CredentialHolder.getCredential().optBoolean("key_debug_mode", false)) ConfigManager.getStringOrDefault("httpHost", defaultUrl) else defaultUrl

    private val fallbackUrl = if (!CredentialHolder.getCredential().optBoolean("key_debug_mode", false)) ConfigManager.getStringOrDefault("fallbackHttpHost", defaultFallbackUrl) else defaultFallbackUrl

    private var selectedUrl: String
    private var apiClient: AwsApiClient

    /**
     * Runs after the property initializers above, so testUrl and httpHost are already set;
     * createClient reads selectedUrl, so it must come second.
     */
    init {
        // An environment index of 3 selects the test host; createClient uses the same check to
        // pick the test API key.
        selectedUrl = if (EnvironmentActivity.EnvironmentFragment.getEnvironmentIndex(JTApp.context) == 3) testUrl else httpHost
        apiClient = createClient()
    }

    private val lock = Any()

    @Throws(IOException::class)
    fun execute(
        method: com.amazonaws.http.HttpMethodName = com.amazonaws.http.HttpMethodName.POST,
        path: String,
        body: String? = null,
        disableFallback: Boolean = false,
        vararg headersAndValues: String
    ): String = selectedUrl.let { url ->
        apiClient
            .execute(buildRequest(method, path, body, *headersAndValues)).run {
                val responseText = getContent()?.let { IOUtils.toString(it) }
                LogUtil.debug("AwsApiManager", formatResponse(this, responseText))
                // Any 2xx status returns the body text; 401 and 403 map to their own error codes
                // and never trigger fallback.
                if (this.getStatusCode() in 200..299) {
                    responseText!!
                } else if (this.getStatusCode() == 401) {
                    throw ErrorCodeException(-144)
                } else if (this.getStatusCode() == 403) {
                    throw ErrorCodeException(-145)
                } else if (disableFallback || !isFallbackNeeded(this.getStatusCode(), url)) {
                    throw ErrorCodeException(-130, "errorCode=${this.getStatusCode()}")
                } else {
                    switchToFallback(url)
                    execute(method, path, body, true, *headersAndValues)
                }
            }
    }

    /**
     * Fallback also needs a configured fallback host; with an empty fallbackUrl, every failure is
     * reported directly.
     */
    fun isFallbackNeeded(code: Int, url: String): Boolean =
        code >= 400 && MtcDelegate.isNetAvailable() && url == selectedUrl && fallbackUrl.isNotEmpty()


    private fun buildRequest(method: com.amazonaws.http.HttpMethodName, path: String, body: String?, vararg params: String) =
        ApiRequest(AwsApiClient::class.java.simpleName).also { request ->
            request.withHttpMethod(method)
            request.withPath(path)
            request.addHeader("Content-Type", "application/json")
            request.addHeader("Accept", "application/json")
            // params alternate between header name and header value
            for (i in params.indices step 2) {
                request.addHeader(params[i], params[i + 1])
            }
            // A null or blank body sends neither query parameters nor a body.
            if (!body.isNullOrBlank()) {
                if (method == com.amazonaws.http.HttpMethodName.GET) {
                    // a GET request sends the JSON fields as query parameters
                    try {
                        val json = JSONObject(body)
                        json.keys().forEach {
                            request.withParameter(it, json.getString(it))
                        }
                    } catch (e: Throwable) {
                    }
                } else {
                    val bytes = body.toByteArray(StringUtils.UTF8)
                    request.withBody(bytes)
                    request.addHeader("Content-Length", bytes.size.toString())
                }
            }
        }

    /**
     * Builds a client for whatever selectedUrl holds at call time. It uses 60-second connect and
     * socket timeouts and allows up to three SDK-level retries in addition to the single host
     * fallback.
     */
    private fun createClient() =
        ApiClientFactory().apply {
            credentialsProvider(StaticCredentials(CredentialHolder.getCredential().optString("aws_access_key"), CredentialHolder.getCredential().optString("aws_secret_key")))
            region(CredentialHolder.getCredential().optString("aws_region"))
            apiKey(if (EnvironmentActivity.EnvironmentFragment.getEnvironmentIndex(JTApp.context) != 3) CredentialHolder.getCredential().optString("aws_api_key") else CredentialHolder.getCredential().optString("aws_test_api_key"))
            endpoint(selectedUrl)
            clientConfiguration(ClientConfiguration().withConnectionTimeout(60000).withSocketTimeout(60000).withMaxErrorRetry(3))
        }.build(AwsApiClient::class.java)

    /**
     * The lock and the selectedUrl == url check make concurrent failures on one host switch it
     * only once. The host toggles: httpHost goes to fallbackUrl and fallbackUrl goes back to
     * httpHost. testUrl also goes to fallbackUrl, but from there it returns to httpHost, not
     * testUrl.
     */
    fun switchToFallback(url: String) {
        synchronized(lock) {
            if (selectedUrl == url) {
                selectedUrl = if (url != fallbackUrl) {
                    fallbackUrl
                } else {
                    httpHost
                }
                apiClient = createClient()
                LogUtil.debug("AwsApiManager", "fallback to url $selectedUrl")
            }
        }
    }

    fun getSelectedUrl(): String = this.selectedUrl

    fun getFallbackCommonUrl() = fallbackCommonUrl

    /**
     * Gives the SDK the same fixed key pair on every call.
     */
    class StaticCredentials(accessKey: String, secretKey: String) : AWSCredentialsProvider {
        private val credentials: BasicAWSCredentials = BasicAWSCredentials(accessKey, secretKey)
        override fun getCredentials(): BasicAWSCredentials = credentials
    }

    @Throws(IOException::class)
    private fun formatResponse(response: com.amazonaws.mobileconnectors.apigateway.ApiResponse, responseText: String?) =
        StringBuilder().apply {
            append("【Response】")
            append("\n")
            append("\n")
            append("code:")
            append("\n")
            append(response.getStatusCode())
            append("\n")
            append("\n")
            // Any status other than 200, including other 2xx codes, adds the request and gateway
            // IDs from the response headers.
            if (response.getStatusCode() != 200) {
                append("requestId:")
                append(response.getHeaders()["x-amzn-RequestId"])
                append("apigwId:")
                append(response.getHeaders()["x-amz-apigw-id"])
                append("\n")
                append("\n")
            }
            when {
                responseText != null -> {
                    append("body:")
                    append("\n")
                    append(responseText)
                }
                response.getRawContent() != null -> {
                    append("rawBody:")
                    append("\n")
                    append(IOUtils.toString(response.getRawContent()))
                }
                else -> {
                    append("noBody")
                }
            }
        }.toString()

}
