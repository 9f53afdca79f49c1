package te

import com.zenrimex.cyvabex.http.AuthRetryHelper
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * Applied to each back-end call after its response is checked: a call that fails because the login
 * token is missing or stale (-144, -145) gets a new token and runs once more.
 */
object RxUtils {
    @JvmStatic
    fun <T : Any> afterResponse(): ObservableTransformer<T, T> = AuthRetryHelper.createRecoverTransformer()
}
