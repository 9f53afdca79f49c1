package app.net.request

import com.zenrimex.cyvabex.http.ApiClientHelper
import io.reactivex.rxjava3.core.Observable

/**
 * Removes one uploaded object from the file store, named by its url.
 */
class RemoveObjectRequest {

    fun removeObject(url: String): Observable<Boolean> = ApiClientHelper.getInstance().deleteOSSFile(url)
}
