/*
 * Sends API requests through the AWS client: requestImpl turns the shared HttpMethod into the AWS
 * SDK method type and hands the call to AwsApiManager.
 */
package com.zenrimex.cyvabex.http

import androidx.annotation.Keep

import com.amazonaws.http.HttpMethodName as AwsHttpMethod

import jd.AwsApiManager

import java.io.IOException

@Keep
class AwsApiClientHelper : ApiClientHelper() {
    @Throws(IOException::class)
    override fun requestImpl(method: HttpMethod, path: String, body: String?, vararg headersAndValues: String): String {
        // Headers pass through unchanged as alternating names and values; an IOException from the
        // call propagates to the caller.
        return AwsApiManager.execute(getAwsHttpMethod(method), path, body, headersAndValues = *headersAndValues)
    }

    private fun getAwsHttpMethod(method: HttpMethod): AwsHttpMethod {
        // GET, PATCH and DELETE map one to one; any other method is sent as POST.
        return when (method) {
            HttpMethod.GET -> AwsHttpMethod.GET
            HttpMethod.PATCH -> AwsHttpMethod.PATCH
            HttpMethod.DELETE -> AwsHttpMethod.DELETE
            else -> AwsHttpMethod.POST
        }
    }

    override fun rpcTypeName(): String {
        return "amazon"
    }
}
