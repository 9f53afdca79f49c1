/*
 * Builds and caches OSS clients that all share one ClientConfiguration. Its OkHttp client resolves
 * hosts through system DNS first. When that fails while the network is reported available, it
 * falls back to per-host address lists read from the "httpDns" config entry, which findHosts
 * parses. getClient keys clients by the hash of the concatenated endpoint and STS credentials and
 * keeps only the most recently created one, so a change in any credential produces a new client.
 */
package oss.upload

import android.util.SparseArray
import app.config.ConfigManager
import app.system.MtcDelegate
import app.util2.LogUtil
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.zenrimex.cyvabex.JTApp
import java.net.InetAddress
import java.net.UnknownHostException
import jd.createClientBuilder
import okhttp3.Dns
import org.json.JSONObject

object OssClientProvider {
    private val clientCache = SparseArray<OSSClient>()
    private val clientConfiguration: ClientConfiguration

    init {
        clientConfiguration = ClientConfiguration().apply {
            connectionTimeout = 60000
            socketTimeout = 60000
            maxConcurrentRequest = 5
            maxErrorRetry = 2
            // When the device reports no network, or the config holds no entry for the host, the
            // original UnknownHostException is rethrown, so callers see the system failure
            // unchanged.
            okHttpClient = createClientBuilder().dns(object : Dns {
                override fun lookup(hostname: String): List<InetAddress> {
                    try {
                        return Dns.SYSTEM.lookup(hostname)
                    } catch (e: UnknownHostException) {
                        if (!MtcDelegate.isNetAvailable()) {
                            throw e
                        }
                        // Fall back to the addresses configured for this host in the "httpDns" table
                        val hosts = findHosts(ConfigManager.getStringByKey("httpDns"), hostname)
                            ?.map { host -> InetAddress.getByAddress(hostname, host.split(".").map { part -> part.toInt().toByte() }.toByteArray()) }
                            ?.toList()
                        LogUtil.debug("JTOSSTracker", "lookup:$hostname $hosts")
                        return hosts ?: throw e
                    }
                }
            }).build()
        }
    }

    /**
     * Expects a JSON object whose keys are hostnames and whose values are arrays of dotted address
     * strings. It returns the strings under the first key equal to hostname ignoring case, or null
     * when no key matches. Any parse failure, including a null or empty config, also gives null.
     */
    private fun findHosts(config: String?, hostname: String): List<String>? {
        return try {
            val json = JSONObject(config)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (hostname.equals(key, true)) {
                    val result = arrayListOf<String>()
                    val array = json.getJSONArray(key)
                    for (i in 0 until array.length()) {
                        val part = array.getString(i)
                        result.add(part)
                    }
                    return result
                }
            }
            null
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The hash of the plain concatenation serves as the Int key the SparseArray needs; the string
     * itself is not stored.
     */
    private fun computeClientKey(endPoint: String, accessKeyId: String, secretKeyId: String, securityToken: String): Int {
        val key = endPoint + accessKeyId + secretKeyId + securityToken
        return key.hashCode()
    }

    fun getClient(endPoint: String, accessKeyId: String, secretKeyId: String, securityToken: String): OSSClient {
        val key = computeClientKey(endPoint, accessKeyId, secretKeyId, securityToken)
        return clientCache.get(key) ?: OSSClient(
            JTApp.context,
            endPoint,
            OSSStsTokenCredentialProvider(accessKeyId, secretKeyId, securityToken),
            clientConfiguration
        ).also {
            // Clearing before the put keeps at most one client cached, so alternating between two
            // credential sets builds a fresh OSSClient on every switch.
            clientCache.clear()
            clientCache.put(key, it)
        }
    }
}
