/*
 * Keeps one Retrofit API instance bound to a base URL that toggles between the common URL and the
 * fallback common URL. Callers read getRetrofit and getBaseUrl, check a failure with
 * shouldFallback, and then pass the URL they used to switchUrl, which rebuilds the instance.
 */
package jd

import retrofit2.Retrofit
import com.zenrimex.cyvabex.http.ApiRetrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.google.gson.GsonBuilder
import app.system.MtcDelegate
import app.util2.LogUtil

object ApiRetrofitHelper {
    private var baseUrl: String = AwsApiManager.COMMON_URL
    private var retrofit = createRetrofit()

    private fun createRetrofit(): ApiRetrofit = Retrofit.Builder()
        .client(createClientBuilder().build())
        .addConverterFactory(
            GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").serializeNulls().create())
        )
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .baseUrl(baseUrl)
        .build()
        .create(ApiRetrofit::class.java)

    fun switchUrl(url: String) {
        // Only a caller still holding the current URL can switch, so a second failure reported
        // against the old URL does not flip it back.
        if (baseUrl != url) return
        baseUrl = if (url != AwsApiManager.getFallbackCommonUrl()) {
            AwsApiManager.getFallbackCommonUrl()
        } else {
            AwsApiManager.COMMON_URL
        }
        retrofit = createRetrofit()
        LogUtil.debug("ApiRetrofitHelper", "fallback to url $baseUrl")
    }

    fun getRetrofit(): ApiRetrofit = retrofit

    fun getBaseUrl(): String = baseUrl

    /**
     * True only for status 400 or above, with the network up, and while url is still the active
     * base URL.
     */
    fun shouldFallback(code: Int, url: String): Boolean = code >= 400 && MtcDelegate.isNetAvailable() && url == baseUrl
}
