/*
 * Shows a list of live location sharings in which row 0 holds the current user's own sharing. Row
 * 0's location is the reference point for the distance shown on every later row. A full bind fills
 * in avatar, name and address. Partial binds use two payload strings: one rebinds address and
 * distance, the other only recomputes the distance. Callers push changes through setSharingData,
 * which diffs in a new list or refreshes every row. They also call notifySharingChanged, which
 * refreshes row 0 and, after the own location changes, the distances on the other sharing rows.
 */
package com.zenrimex.cyvabex.location

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocation
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import app.friend2.FriendNames
import res.LayoutIds
import app.res.StringIds
import app.res.ViewIds

class JTLiveLocationAdapter(data: List<JTLiveLocationSharing>) :
    BaseQuickAdapter<JTLiveLocationSharing, BaseViewHolder>(
        LayoutIds.liveLocationItem, data
    ) {

    /**
     * Registers the avatar as a clickable child, so taps on it reach the adapter's item-child
     * click listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return super.onCreateViewHolder(parent, viewType).apply {
            addOnClickListener(ViewIds.avatar)
        }
    }

    override fun convert(helper: BaseViewHolder, item: JTLiveLocationSharing) {
        bindUser(helper, item)
        bindAddress(helper, item)
    }

    override fun convertPayloads(
        helper: BaseViewHolder,
        item: JTLiveLocationSharing,
        payloads: MutableList<Any>
    ) {
        // The sharing payload wins because bindAddress also redraws the distance; payloads holding
        // neither string rebind nothing.
        if (payloads.contains(PAYLOAD_SHARING_UPDATE)) {
            bindAddress(helper, item)
        } else if (payloads.contains(PAYLOAD_MY_SHARING_UPDATE)) {
            updateDistanceText(helper, item)
        }
    }

    private fun bindUser(helper: BaseViewHolder, item: JTLiveLocationSharing) {
        val friend = item.toUser.serverFriend
        helper.getView<AvatarView>(ViewIds.avatar).setFriend(friend)
        helper.getView<JTNameTextView>(ViewIds.name).apply {
            val name = FriendNames.resolveDisplayName(friend)
            // The current user's own row shows the name joined with the "me" string through the
            // nameWithSuffix format.
            val showName = if (friend.uid == JTProfileManager.getInstance().userId) {
                this@JTLiveLocationAdapter.mContext.getString(
                    StringIds.nameWithSuffix,
                    name,
                    this@JTLiveLocationAdapter.mContext.getString(StringIds.me)
                )
            } else {
                name
            }
            text = showName
            setStatusObject(friend)
        }
    }

    private fun bindAddress(helper: BaseViewHolder, item: JTLiveLocationSharing) {
        // Any status other than exactly "start" counts as not sharing; passing false to setGone
        // hides the distance view.
        if (item.toUser.shareStatus != "start") {
            helper.setText(ViewIds.address, StringIds.notSharing)
                .setGone(ViewIds.distance, false)
            return
        }
        val mLocation = item.toUser.location
        if (mLocation != null) {
            // The address line joins the short address with a relative time from updateTime; a
            // null short address falls back to the unknown-address text.
            mLocation.addressShort?.let {
                helper.setText(
                    ViewIds.address, mContext.getString(
                        StringIds.addressWithTime,
                        it,
                        LocationUtils.formatRelativeTime(mContext, mLocation.updateTime)
                    )
                )
            } ?: let {
                helper.setText(ViewIds.address, StringIds.addressUnknown)
            }
            // Distance appears only on rows past 0, since row 0 is the reference, and only when
            // row 0 has a location; otherwise it is hidden.
            getMyLocation()?.takeIf { helper.absoluteAdapterPosition > 0 }?.let {
                helper.setGone(ViewIds.distance, true).setText(
                    ViewIds.distance, LocationUtils.formatDistance(
                        mContext,
                        LocationUtils.createLocation(it.latitude, it.longitude),
                        LocationUtils.createLocation(mLocation.latitude, mLocation.longitude)
                    )
                )
            } ?: let {
                helper.setGone(ViewIds.distance, false)
            }
        } else {
            // Without a location, row 0 shows "no location yet" when foreground location
            // permission is granted and the plain no-location text otherwise; other rows always
            // show the plain text.
            helper.setText(
                ViewIds.address, if (helper.absoluteAdapterPosition > 0) {
                    StringIds.noLocation
                } else {
                    if (LocationUtils.hasForegroundLocationPermission(mContext)) {
                        StringIds.noLocationYet
                    } else {
                        StringIds.noLocation
                    }
                }
            ).setGone(ViewIds.distance, false)
        }
    }

    /**
     * Only the distance-only payload leads here, and notifySharingChanged sends it just for rows
     * past 0 that are sharing and have a location; rows that fail the check keep their old
     * distance text.
     */
    private fun updateDistanceText(helper: BaseViewHolder, item: JTLiveLocationSharing) {
        if (item.toUser.shareStatus == "start"
            && item.toUser.location != null
        ) {
            helper.setGone(ViewIds.distance, true).setText(
                ViewIds.distance, LocationUtils.formatDistance(
                    mContext,
                    LocationUtils.createLocation(
                        getMyLocation()!!.latitude,
                        getMyLocation()!!.longitude
                    ),
                    LocationUtils.createLocation(
                        item.toUser.location.latitude,
                        item.toUser.location.longitude
                    )
                )
            )
        }
    }

    /**
     * Returns null when the list is empty or when row 0 has no location.
     */
    private fun getMyLocation(): JTLiveLocation? {
        return getItem(0)?.toUser?.location
    }

    /**
     * Row 0 is always refreshed. For example, with rows 0 to 3 where row 2 stopped sharing, an
     * own-location update also sends the distance payload to rows 1 and 3.
     */
    fun notifySharingChanged(isMyLocationUpdate: Boolean = false) {
        notifyItemChanged(0, PAYLOAD_SHARING_UPDATE)
        if (isMyLocationUpdate) {
            data.forEachIndexed { index, sharing ->
                if (index > 0 && sharing.toUser.shareStatus == "start"
                    && sharing.toUser.location != null
                ) {
                    notifyItemChanged(index, PAYLOAD_MY_SHARING_UPDATE)
                }
            }
        }
    }

    /**
     * A non-null list replaces the data through the diff callback with move detection. A null
     * argument keeps the data and rebinds address and distance on every row, and does nothing on
     * an empty list.
     */
    fun setSharingData(newSharingList: List<JTLiveLocationSharing>? = null) {
        if (newSharingList != null) {
            setNewDiffData(SharingDiffCallback(newSharingList), true)
        } else {
            val itemCount = itemCount
            if (itemCount > 0) {
                notifyItemRangeChanged(0, itemCount, PAYLOAD_SHARING_UPDATE)
            }
        }
    }

    /**
     * Rows match by the recipient's uid. Contents compare both share statuses and the two
     * update-time fields of the location, so a moved coordinate with an unchanged update time
     * counts as unchanged.
     */
    class SharingDiffCallback(data: List<JTLiveLocationSharing>) :
        BaseQuickDiffCallback<JTLiveLocationSharing>(data) {

        override fun areItemsTheSame(
            oldItem: JTLiveLocationSharing, newItem: JTLiveLocationSharing
        ): Boolean {
            return oldItem.toUser.uid == newItem.toUser.uid
        }

        override fun areContentsTheSame(
            oldItem: JTLiveLocationSharing, newItem: JTLiveLocationSharing
        ): Boolean {
            return oldItem.fromUser.shareStatus == newItem.fromUser.shareStatus &&
                    oldItem.toUser.shareStatus == newItem.toUser.shareStatus &&
                    oldItem.toUser.location?.updateTime == newItem.toUser.location?.updateTime &&
                    oldItem.toUser.location?.updateTimeValue == newItem.toUser.location?.updateTimeValue
        }

        /**
         * Every changed row gets the sharing payload, so convertPayloads rebinds address and
         * distance but never the avatar or name.
         */
        override fun getChangePayload(
            oldItem: JTLiveLocationSharing, newItem: JTLiveLocationSharing
        ): Any? {
            return PAYLOAD_SHARING_UPDATE
        }
    }

    companion object {

        private const val PAYLOAD_SHARING_UPDATE = "sharingUpdate"
        private const val PAYLOAD_MY_SHARING_UPDATE = "mySharingUpdate"
    }
}
