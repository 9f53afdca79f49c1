/*
 * Shows live-location sharings as list rows and treats row 0 as the current user:
 * getCurrentLocation reads that row's location, and every other row's distance is measured from
 * it. The compactMode flag maps view type 1 to the compact layout 2 and skips name, address and
 * distance binding. Full binds go through convert. SharingDiffCallback and refreshMySharing send
 * string payloads, so convertPayloads can rebind only the address and distance or only the
 * distance.
 */
package com.zenrimex.cyvabex.livelocation

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.diff.BaseQuickDiffCallback
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocation
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView

import app.friend2.FriendNames

import res.LayoutIds
import res.StringIds
import res.ViewIds
import com.zenrimex.cyvabex.location.LocationUtils as LocationSettingsHelper

class JTLiveLocationAdapter(data: MutableList<JTLiveLocationSharing>) : BaseMultiItemQuickAdapter<JTLiveLocationSharing, BaseViewHolder>(data) {

    /**
     * Both getItemViewType and the bind methods read this flag, so the setter rebinds every row.
     * Otherwise, existing rows would keep their old layout and fields.
     */
    var compactMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    init {
        // Items report their own type, 1 or 2. getItemViewType may still swap 1 for 2 when
        // compact.
        addItemType(1, LayoutIds.liveLocationItem)
        addItemType(2, LayoutIds.liveLocationItemCompact)
    }

    override fun convert(helper: BaseViewHolder, item: JTLiveLocationSharing) {
        bindFriendName(helper, item)
        bindAddress(helper, item)
    }

    /**
     * When both payloads are queued, SHARING_UPDATE wins, because bindAddress already recomputes
     * the distance. Any other payload binds nothing.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: JTLiveLocationSharing, payloads: MutableList<Any>) {
        if (payloads.contains(SharingDiffCallback.SHARING_UPDATE)) {
            bindAddress(helper, item)
        } else if (payloads.contains(SharingDiffCallback.MY_SHARING_UPDATE)) {
            bindMySharing(helper, item)
        }
    }

    fun bindFriendName(holder: BaseViewHolder, sharing: JTLiveLocationSharing) {
        // The avatar is bound even in compact mode, since the early return comes after it.
        val avatar = sharing.toUser.serverFriend
        holder.getView<AvatarView>(ViewIds.avatar).setFriend(avatar)
        
        if (compactMode) return // Skip name if compact
        
        val nameView = holder.getView<JTNameTextView>(ViewIds.name)
        // A row whose friend is the current profile user gets the name plus the self label,
        // formatted through nameWithSuffix.
        val name = if (avatar.userId() == JTProfileManager.getInstance().currentUserId()) {
            mContext.getString(StringIds.nameWithSuffix, FriendNames.displayName(avatar), mContext.getString(StringIds.selfLabel))
        } else {
            FriendNames.displayName(avatar)
        }
        nameView.setText(name)
        nameView.setStatusObject(avatar)
    }

    fun bindAddress(holder: BaseViewHolder, sharing: JTLiveLocationSharing) {
        if (compactMode) return // Skip address if compact
        
        // There are three cases. A started share with a location shows the address and update
        // time. A started share without a location shows a no-location text. Any other status
        // shows sharingNotStarted and hides the distance.
        if (sharing.toUser.shareStatus == "start") {
            val location = sharing.toUser.location
            if (location != null) {
                val address = location.addressShort
                if (address != null) {
                    holder.setText(ViewIds.locationStatus, mContext.getString(StringIds.addressWithTime, address, LocationSettingsHelper.formatUpdateTime(mContext, location.updateTime)))
                } else {
                    holder.setText(ViewIds.locationStatus, StringIds.locationNoAddress)
                }
                // Distance (hide for myself)
                val currentLocation = if (holder.absoluteAdapterPosition > 0) getCurrentLocation() else null
                if (currentLocation != null) {
                    holder.setGone(ViewIds.distance, true)
                        .setText(ViewIds.distance, LocationSettingsHelper.formatDistance(
                            mContext,
                            LocationSettingsHelper.createPosition(currentLocation.latitude, currentLocation.longitude),
                            LocationSettingsHelper.createPosition(sharing.toUser.location!!.latitude, sharing.toUser.location!!.longitude)))
                } else {
                    holder.setGone(ViewIds.distance, false)
                }
            } else {
                // Position 0, or -1 for a holder not yet bound to an adapter position, picks
                // noLocationYet only while device location is enabled. Later rows always show
                // noLocation.
                holder.setText(ViewIds.locationStatus, if (holder.absoluteAdapterPosition <= 0) {
                    if (LocationSettingsHelper.isLocationEnabled(mContext)) {
                        StringIds.noLocationYet
                    } else {
                        StringIds.noLocation
                    }
                } else {
                    StringIds.noLocation
                })
                    .setGone(ViewIds.distance, false)
            }
        } else {
            holder.setText(ViewIds.locationStatus, StringIds.sharingNotStarted)
                .setGone(ViewIds.distance, false)
        }
    }

    fun bindMySharing(holder: BaseViewHolder, sharing: JTLiveLocationSharing) {
        if (compactMode) return
        
        // This method only rewrites the distance text. When the share is not started or either
        // location is missing, it leaves the row's views unchanged.
        val currentLocation = getCurrentLocation()
        if (sharing.toUser.shareStatus == "start" && sharing.toUser.location != null && currentLocation != null) {
            holder.setGone(ViewIds.distance, true)
                .setText(ViewIds.distance, LocationSettingsHelper.formatDistance(
                    mContext,
                    LocationSettingsHelper.createPosition(currentLocation.latitude, currentLocation.longitude),
                    LocationSettingsHelper.createPosition(sharing.toUser.location!!.latitude, sharing.toUser.location!!.longitude)))
        }
    }

    fun getCurrentLocation(): JTLiveLocation? {
        // The safe-call chain gives null for an empty list or when row 0 has no location yet.
        return getItem(0)?.toUser?.location
    }

    override fun getItemViewType(position: Int): Int {
        val viewType = super.getItemViewType(position)
        return if (compactMode && viewType == 1) {
            2
        } else {
            viewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // The avatar is registered as a child click target on every created holder, so a tap on it
        // reaches the adapter's child-click listener.
        holder.addOnClickListener(ViewIds.avatar)
        return holder
    }

    /**
     * Row 0 always gets SHARING_UPDATE. With the flag set, each later row that is started and has
     * a location also gets MY_SHARING_UPDATE. For example, with three rows where only row 2
     * qualifies, rows 0 and 2 are notified.
     */
    fun refreshMySharing(notifyMySharing: Boolean = false) {
        notifyItemChanged(0, SharingDiffCallback.SHARING_UPDATE)
        if (notifyMySharing) {
            for (i in data.indices) {
                if (i > 0) {
                    val sharing = data[i]
                    if (sharing.toUser.shareStatus == "start" && sharing.toUser.location != null) {
                        notifyItemChanged(i, SharingDiffCallback.MY_SHARING_UPDATE)
                    }
                }
            }
        }
    }

    fun setSharings(sharings: MutableList<JTLiveLocationSharing>? = null) {
        if (sharings != null) {
            // A new list is diffed against the current one, with move detection on.
            setNewDiffData(SharingDiffCallback(sharings), true)
        } else {
            val size = itemCount
            // With no list, every row is re-sent SHARING_UPDATE. The size check skips notifying an
            // empty adapter.
            if (size > 0) {
                notifyItemRangeChanged(0, size, SharingDiffCallback.SHARING_UPDATE)
            }
        }
    }

    /** The live-location screen's names: grid mode is the compact rows of the collapsed sheet. */
    fun isGridMode(): Boolean = compactMode

    fun setGridMode(gridMode: Boolean) {
        // The assignment goes through the compactMode setter, so switching modes also rebinds all
        // rows.
        compactMode = gridMode
    }

    /** Rebinds every row's address and update time, as after the sharings were cleared. */
    fun reset() = setSharings()

    class SharingDiffCallback(data: MutableList<JTLiveLocationSharing>) : BaseQuickDiffCallback<JTLiveLocationSharing>(data) {
        override fun areItemsTheSame(oldItem: JTLiveLocationSharing, newItem: JTLiveLocationSharing): Boolean {
            // Rows are matched by the recipient's uid alone, so a changed status or location
            // counts as a content change, not a new item.
            return oldItem.toUser.uid == newItem.toUser.uid
        }

        override fun areContentsTheSame(oldItem: JTLiveLocationSharing, newItem: JTLiveLocationSharing): Boolean {
            // Contents count as equal only when both share statuses and both location update
            // fields match. A null location on both sides compares equal.
            return oldItem.fromUser.shareStatus == newItem.fromUser.shareStatus &&
                    oldItem.toUser.shareStatus == newItem.toUser.shareStatus &&
                    oldItem.toUser.location?.updateTime == newItem.toUser.location?.updateTime &&
                    oldItem.toUser.location?.updateTimeValue == newItem.toUser.location?.updateTimeValue
        }

        override fun getChangePayload(oldItem: JTLiveLocationSharing, newItem: JTLiveLocationSharing): Any {
            // Every changed row gets the same payload, so a diff update rebinds the address and
            // distance but never the name or avatar.
            return SHARING_UPDATE
        }

        companion object {
            const val SHARING_UPDATE = "sharingUpdate"
            const val MY_SHARING_UPDATE = "mySharingUpdate"
        }
    }

    companion object {
    }
}
