package ads

import app.ads.AdManager
import io.reactivex.rxjava3.core.Observable

/**
 * Fills the native ad tiers that the tab screens show (see AdManager.loadNativeTab).
 */
object NativeAdPool {
    fun preload(trackFrom: String, timeoutMillis: Long): Observable<Boolean> =
        AdManager.loadNativeTab(trackFrom, timeoutMillis)
}
