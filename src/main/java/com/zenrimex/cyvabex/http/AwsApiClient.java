/*
 * Declares the one execute method through which the API Gateway mobile connector sends a prepared
 * ApiRequest and returns its ApiResponse; the Service endpoint is set to an empty string.
 */
package com.zenrimex.cyvabex.http;

import androidx.annotation.Keep;

import com.amazonaws.mobileconnectors.apigateway.ApiRequest;
import com.amazonaws.mobileconnectors.apigateway.ApiResponse;
import com.amazonaws.mobileconnectors.apigateway.annotation.Service;

@Service(endpoint = "")
@Keep
public interface AwsApiClient {
    ApiResponse execute(ApiRequest request);
}
