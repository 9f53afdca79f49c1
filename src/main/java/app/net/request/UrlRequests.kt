/*
 * Static helper that deletes an object by URL through RemoveObjectRequest, returning its Boolean
 * Observable.
 */
package app.net.request

import io.reactivex.rxjava3.core.Observable

abstract class UrlRequests {

    companion object {
        fun removeByUrl(url: String): Observable<Boolean> {
            return RemoveObjectRequest().removeObject(url)
        }
    }
}
