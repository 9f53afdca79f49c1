package app.net.request

import qk.l

abstract class UrlRequests {

    companion object {
        fun removeByUrl(url: String): l<*> {
            // Builds a new RemoveObjectRequest on every call, so nothing is shared between calls.
            return RemoveObjectRequest().removeObject(url)
        }
    }
}
