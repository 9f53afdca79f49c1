package account

import android.view.View
import com.jakewharton.rxbinding4.view.clicks
import io.reactivex.rxjava3.core.Observable

/**
 * Click streams of views for the screens that compose them with their own operators.
 */
object RxViews {
    @JvmStatic
    fun clicks(view: View): Observable<Unit> = view.clicks()
}
