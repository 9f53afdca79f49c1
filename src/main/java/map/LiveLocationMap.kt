package map

import android.view.View
import androidx.fragment.app.Fragment
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing

/**
 * The live-location page's map, as the page drives it: set up in a container of the page, given
 * the button that recentres it, fed the sharings, and focused on one sharing (or none).
 */
interface LiveLocationMap {

    fun init(fragment: Fragment, mapContainerId: Int, onReady: () -> Unit)

    fun bindLocationButton(button: View)

    fun setSharings(sharings: List<JTLiveLocationSharing>, exclude: Boolean)

    fun focus(sharing: JTLiveLocationSharing?)

    fun updateMySharing(sharings: List<JTLiveLocationSharing>)
}

/**
 * The page without a map (kids builds, or no Google Play services): the list works alone, so the
 * page is ready at once and the recentre button is hidden.
 */
class EmptyLiveLocationMap : LiveLocationMap {

    override fun init(fragment: Fragment, mapContainerId: Int, onReady: () -> Unit) = onReady()

    override fun bindLocationButton(button: View) {
        button.visibility = View.GONE
    }

    override fun setSharings(sharings: List<JTLiveLocationSharing>, exclude: Boolean) {
    }

    override fun focus(sharing: JTLiveLocationSharing?) {
    }

    override fun updateMySharing(sharings: List<JTLiveLocationSharing>) {
    }
}

/** Posted on the app's event bus when the user's own sharing has changed. */
class MySharingChangedEvent
