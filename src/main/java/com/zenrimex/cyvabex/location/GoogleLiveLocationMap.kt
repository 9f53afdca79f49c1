package com.zenrimex.cyvabex.location

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import com.cyvabex.R
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing
import map.LiveLocationMap

/**
 * The live-location page's Google map: the page's calls passed to LiveLocationMapController, which
 * draws the sharings. The map goes into the page's map container, with the page's compass button
 * (fabCompass) turning it back north.
 */
class GoogleLiveLocationMap(
    context: Context,
    onNewFocusSharingClick: (JTLiveLocationSharing) -> Unit
) : LiveLocationMap {

    private val controller = LiveLocationMapController(context, onNewFocusSharingClick)

    override fun init(fragment: Fragment, mapContainerId: Int, onReady: () -> Unit) {
        val compassView = fragment.requireView().findViewById<View>(R.id.fabCompass)
        controller.onSharingItemClick(fragment, mapContainerId, compassView) { onReady() }
    }

    override fun bindLocationButton(button: View) = controller.onSharingHeaderClick(button)

    override fun setSharings(sharings: List<JTLiveLocationSharing>, exclude: Boolean) =
        controller.onSharingsLoaded(sharings, exclude)

    override fun focus(sharing: JTLiveLocationSharing?) = controller.onSharingUpdated(sharing)

    override fun updateMySharing(sharings: List<JTLiveLocationSharing>) = controller.updateSharingList(sharings)
}
