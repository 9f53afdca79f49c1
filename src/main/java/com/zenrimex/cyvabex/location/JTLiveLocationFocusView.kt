/*
 * A ConstraintLayout card for one live-location sharing entry: the friend's name, address with
 * relative update time, distance from the user's last known position, a directions button and a
 * start/stop share button. A share tap goes through a location permission request and, where
 * required, a confirm dialog, then calls liveLocationStatus with "start" or "stop". On the main
 * thread the result either swaps in a copy with the new status through onSharingChanged or reports
 * the entry gone through onSharingRemoved and closes. The host pushes fresh lists through the
 * three public update methods, which replace focusSharing and re-render via refreshViews.
 */
package com.zenrimex.cyvabex.location

import account.NetworkTransformers
import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import app.AppRatingHelper
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing
import com.zenrimex.cyvabex.profile.JTProfileManager
import databinding.BaseBinding
import app.dialog.ConfirmDialogFragment
import app.dialog.MessageDialogFragment
import app.dialog2.ConfirmDialog
import app.friend2.getDisplayName as resolveDisplayName
import java.util.Locale
import io.reactivex.rxjava3.core.Observable
import res.LayoutIds
import app.res.ResourceIds
import app.res.ResourceIdsPrimary
import res.StringRes
import app.res.ViewIds
import util.openMapNavigation
import app.util2.MessageUtils
import com.zenrimex.cyvabex.view.JTNameTextView
import app.util2.StoreChannel
import app.util2.applyClickEffect
import util.getThemeColor
import util.getThemedResId as getThemeResId

/**
 * Lint is silenced because the only constructor takes a fragment and callbacks, so this view
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
class JTLiveLocationFocusView(
    private val fragment: JTLiveLocationSupportFragment,
    focusSharing: JTLiveLocationSharing,
    private val onSharingChanged: (JTLiveLocationSharing, JTLiveLocationSharing) -> Unit,
    private val onSharingRemoved: (JTLiveLocationSharing) -> Unit,
    private val onCloseCallback: () -> Unit
) : ConstraintLayout(fragment.requireContext()) {

    /**
     * The one piece of state every render and request reads: fromUser.shareStatus drives the share
     * button, while toUser's uid, status and location drive everything else.
     */
    var focusSharing: JTLiveLocationSharing = focusSharing
        private set

    /**
     * Inflated with attachToRoot true, so the layout's children become children of this view.
     */
    private val binding: BaseBinding = DataBindingUtil.inflate(
        LayoutInflater.from(context), LayoutIds.view_live_location_focus, this, true
    )

    init {
        id = ViewIds.live_location_focus_view
        setBackgroundResource(ResourceIds.bg_live_location_focus)

        binding.closeButton.setOnClickListener { closeFocusView() }
        binding.flDirectionsFocus.setOnClickListener { openDirections() }
        binding.flDirectionsFocus.applyClickEffect()
        binding.tvShareFocus.setOnClickListener {
            // Any status other than "start", null included, counts as not sending, so the tap
            // starts sharing.
            if (this.focusSharing.fromUser.shareStatus != "start") {
                clickSharingStart()
            } else {
                clickSharingStop()
            }
        }
        binding.tvShareFocus.applyClickEffect()
        // Renders once at construction so the card matches the initial entry before any list
        // update arrives.
        refreshViews()
    }

    private fun clickSharingStart() {
        // In kids mode a confirmation dialog comes first, and the permission is requested only
        // after the user confirms.
        if (StoreChannel.isKidsMode()) {
            ConfirmDialog.Builder(fragment)
                .setTopIconRes(fragment.getThemeResId(ResourceIdsPrimary.dialogTopIcon))
                .setMessage(
                    fragment.getString(
                        StringRes.live_location_start_sharing_message,
                        focusSharing.toUser.serverFriend.resolveDisplayName()
                    )
                )
                .setConfirmText(fragment.getString(StringRes.live_location_start_sharing_confirm))
                .setCancelText(fragment.getString(StringRes.cancel))
                .setButtonClickFunction(object : ConfirmDialogButtonClickFunction() {
                    override fun onButtonClick(dialogFragment: ConfirmDialogFragment): Observable<Boolean> {
                        // 开始共享，先处理 Permission，再发起 Observable
                        return fragment.requestLocationPermission()
                            .flatMap { permission ->
                                if (!permission.granted) {
                                    // A denied permission emits true, the same value a success or
                                    // a handled failure emits, so the dialog's stream always ends
                                    // with one item.
                                    Observable.just(true)
                                } else {
                                    // Failures show a toast and are turned into true, so an error
                                    // never reaches the dialog's subscriber.
                                    startSharingObservable()
                                        .doOnError { MessageUtils.showToast(StringRes.request_failed) }
                                        .onErrorReturnItem(true)
                                }
                            }
                            .doOnSubscribe { dialogFragment.showLoading() }
                    }
                }).build().observe().subscribe()
        } else {
            // 开始共享，先处理 Permission，再发起 Observable
            fragment.requestLocationPermission()
                .filter { it.granted }
                .flatMap {
                    // Outside kids mode there is no confirmation; a denied permission is filtered
                    // out and nothing happens. The progress dialog appears on subscribe and
                    // doFinally dismisses it on success, error or disposal alike.
                    startSharingObservable()
                        .doOnError { MessageUtils.showToast(StringRes.request_failed) }
                        .onErrorReturnItem(true)
                        .doOnSubscribe { MessageDialogFragment.showInFragmentCancelable(fragment) }
                        .doFinally { MessageDialogFragment.dismissFromFragment(fragment) }
                }
                .subscribe()
        }
    }

    /**
     * A true response records "start" locally; false means the server no longer has this entry, so
     * it is removed and the card closes. The final map hides the server's boolean from callers.
     */
    private fun startSharingObservable(): Observable<Boolean> {
        return ApiClientHelper.getApiService().liveLocationStatus(focusSharing.toUser.uid, "start")
            .compose(NetworkTransformers.ioToMainTransformer())
            .doOnNext { isSuccess ->
                if (isSuccess) {
                    updateShareStatus(fragment, "start")
                } else {
                    notifySharingRemoved()
                }
            }
            .map { true }
    }

    private fun clickSharingStop() {
        // Stopping always asks for confirmation; only the message text differs in kids mode.
        val confirmText = fragment.getString(
            if (StoreChannel.isKidsMode()) StringRes.live_location_stop_sharing_message_kids else StringRes.live_location_stop_sharing_message,
            focusSharing.toUser.serverFriend.resolveDisplayName()
        )
        ConfirmDialog.Builder(fragment)
            .setTopIconRes(fragment.getThemeResId(ResourceIdsPrimary.dialogTopIcon))
            .setMessage(confirmText)
            .setConfirmText(fragment.getString(StringRes.live_location_stop_sharing_confirm))
            .setCancelText(fragment.getString(StringRes.cancel))
            .setButtonClickFunction(object : ConfirmDialogButtonClickFunction() {
                override fun onButtonClick(dialogFragment: ConfirmDialogFragment): Observable<Boolean> {
                    return stopSharingObservable()
                        .doOnError { MessageUtils.showToast(StringRes.request_failed) }
                        .onErrorReturnItem(true)
                        .doOnSubscribe { dialogFragment.showLoading() }
                }

            })
            .build().observe().subscribe()
    }

    private fun stopSharingObservable(): Observable<Boolean> {
        return ApiClientHelper.getApiService().liveLocationStatus(focusSharing.toUser.uid, "stop")
            .compose(NetworkTransformers.ioToMainTransformer())
            .doOnNext { isSuccess ->
                if (isSuccess) {
                    // Example: if the friend's status is already "stop" and the user now stops
                    // too, neither side shares, so the entry is removed. If the friend is still on
                    // "start", the entry stays with the user's side set to "stop".
                    if (focusSharing.toUser.shareStatus == "stop") {
                        // 对方状态已是 stop，则完全移除
                        notifySharingRemoved()
                    } else {
                        // 否则只改变状态
                        updateShareStatus(fragment, "stop")
                    }
                } else {
                    // 返回 false，则完全移除
                    notifySharingRemoved()
                }
            }
            .map { true }
    }

    private fun refreshViews() {
        val bindingLocal = binding
        val shareSending = focusSharing.fromUser.shareStatus == "start"
        // True when the entry describes the user's own location; distance, directions and the
        // share button are then left out.
        val sharingToMe = focusSharing.toUser.uid == JTProfileManager.getInstance().getUserId()

        // Address and distance are shown only while the friend is sharing; otherwise the card
        // reads "not sharing" and directions is disabled.
        if (focusSharing.toUser.shareStatus == "start") {
            val liveLocation = focusSharing.toUser.location
            if (liveLocation != null) {
                val address = liveLocation.addressLong
                if (address != null) {
                    val timeStr = LocationUtils.formatRelativeTime(fragment.requireContext(), liveLocation.updateTime)
                    // Address on the first line and relative update time on the second; a width of
                    // 1 in %1s pads only an empty string.
                    bindingLocal.addressText.text = String.format(Locale.US, "%1s\n%2s", address, timeStr)
                } else {
                    bindingLocal.addressText.setText(StringRes.live_location_address_unknown)
                }

                // Null both for the user's own entry and when the monitor has no fix yet, and
                // either case leaves the distance blank.
                val myLiveLocation = if (sharingToMe) null else LiveLocationMonitor.lastLiveLocation
                if (myLiveLocation != null) {
                    val myLocation = LocationUtils.createLocation(myLiveLocation.latitude, myLiveLocation.longitude)
                    val friendLocation = LocationUtils.createLocation(liveLocation.latitude, liveLocation.longitude)
                    bindingLocal.distanceText.text = LocationUtils.formatDistance(fragment.requireContext(), myLocation, friendLocation)
                } else {
                    bindingLocal.distanceText.text = ""
                }
                bindingLocal.flDirectionsFocus.setEnabled(true)
            } else {
                // For the user's own entry with no location yet, "locating" appears only if
                // foreground permission is granted, since otherwise no fix can arrive.
                val addressRes = if (sharingToMe) {
                    if (LocationUtils.hasForegroundLocationPermission(fragment.requireContext())) {
                        StringRes.live_location_locating
                    } else {
                        StringRes.live_location_no_location
                    }
                } else {
                    StringRes.live_location_no_location
                }
                bindingLocal.addressText.setText(addressRes)
                bindingLocal.distanceText.text = ""
                bindingLocal.flDirectionsFocus.setEnabled(false)
            }
        } else {
            bindingLocal.addressText.setText(StringRes.live_location_not_sharing)
            bindingLocal.distanceText.text = ""
            bindingLocal.flDirectionsFocus.setEnabled(false)
        }

        // The share button follows the user's own sending status, independent of whether the
        // friend shares.
        if (!shareSending) {
            bindingLocal.tvShareFocus.setTextColor(fragment.getThemeColor(android.R.attr.textColorPrimary))
            bindingLocal.tvShareFocus.setText(StringRes.live_location_start_sharing)
        } else {
            bindingLocal.tvShareFocus.setTextColor(fragment.getThemeColor(ResourceIdsPrimary.stopSharingTextColor))
            bindingLocal.tvShareFocus.setText(StringRes.live_location_stop_sharing)
        }

        // The user's own entry hides both actions.
        bindingLocal.flDirectionsFocus.setVisibility(if (sharingToMe) View.GONE else View.VISIBLE)
        bindingLocal.tvShareFocus.setVisibility(if (sharingToMe) View.GONE else View.VISIBLE)

        // The cast requires the layout's nameText to be a JTNameTextView, or it throws
        // ClassCastException.
        bindingLocal.nameText.text = focusSharing.toUser.serverFriend.resolveDisplayName()
        (bindingLocal.nameText as JTNameTextView).setStatusObject(focusSharing.toUser.serverFriend)
    }

    /**
     * Acts only when the focused entry is the user's own, and then takes the list's first element
     * as the new entry; an empty list throws NoSuchElementException from first().
     */
    fun onSharingListUpdated(sharingList: List<JTLiveLocationSharing>) {
        if (focusSharing.toUser.uid == JTProfileManager.getInstance().getUserId()) {
            focusSharing = sharingList.first()
            refreshViews()
        }
    }

    /**
     * Re-matches the focused friend by uid. If the friend is no longer listed, the card closes
     * through onCloseCallback without calling onSharingRemoved.
     */
    fun updateFocusSharingFromList(sharingList: List<JTLiveLocationSharing>) {
        val latestSharing =  sharingList.firstOrNull { it.toUser.uid == focusSharing.toUser.uid }
        if (latestSharing != null) {
            this.focusSharing = latestSharing
            refreshViews()
        } else {
            onCloseCallback.invoke()
        }
    }

    /**
     * Looks up an explicit uid, which may switch focus to another friend; unlike
     * updateFocusSharingFromList, a missing uid leaves the card unchanged.
     */
    fun updateFocusSharingByUid(sharingList: List<JTLiveLocationSharing>, uid: String) {
        val updatedSharing =  sharingList.firstOrNull { it.toUser.uid == uid }
        if (updatedSharing != null) {
            focusSharing = updatedSharing
            refreshViews()
        }
    }

    private fun updateShareStatus(fragment: JTLiveLocationSupportFragment, status: String) {
        val oldSharing = focusSharing
        // The host gets the old and new entries before the field is replaced, so both are
        // available to onSharingChanged.
        val newSharing = JTLiveLocationSharing.createTempCopySharing(oldSharing, status)
        onSharingChanged.invoke(oldSharing, newSharing)
        focusSharing = newSharing

        // Only the share button is re-rendered here; address, distance and name keep their last
        // values until the next refreshViews.
        if (status != "start") {
            binding.tvShareFocus.setTextColor(fragment.getThemeColor(android.R.attr.textColorPrimary))
            binding.tvShareFocus.setText(StringRes.live_location_start_sharing)
        } else {
            binding.tvShareFocus.setTextColor(fragment.getThemeColor(ResourceIdsPrimary.stopSharingTextColor))
            binding.tvShareFocus.setText(StringRes.live_location_stop_sharing)
        }
    }

    private fun notifySharingRemoved() {
        // Reports the current entry before closing, so the host still receives the entry this card
        // was showing.
        onSharingRemoved.invoke(focusSharing)
        onCloseCallback.invoke()
    }

    private fun closeFocusView() {
        // Closing the card also calls AppRatingHelper.flagLocation, after the close callback.
        onCloseCallback.invoke()
        AppRatingHelper.flagLocation()
    }

    private fun openDirections() {
        // Does nothing when the friend has no location; refreshViews also disables the button in
        // that case.
        focusSharing.toUser.location?.let {
            openMapNavigation(context, it.latitude, it.longitude)
        }
    }
}
