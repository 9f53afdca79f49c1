/*
 * Builds the add-friends screen: it shows a QR code of the text from Description.selfSubtitle(),
 * colours part of the help link, and sends taps on search, my QR, scan, contacts, invite and help
 * to other screens or dialogs. All setup runs in onViewCreatedSupport, where each click stream and
 * the QR load are bound to DESTROY_VIEW. The QR path waits on the main thread until the image view
 * is laid out, renders a bitmap at that size on the io scheduler, then sets it on the view. Every
 * open* handler records an analytics action with trackFromPath before opening its target.
 */
package app.friends2

import account.NetworkTransformers
import account.ViewClickObservables
import app.analytics.events.FriendEvents
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.ui.addfriend.FindContactsSupportFragment
import com.zenrimex.cyvabex.ui.camera.JTScanQRActivity
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity
import com.zenrimex.cyvabex.ui.search.SearchFriendsSupportFragment
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.cyvabex.databinding.FragmentSupportAddFriendsBinding
import app.config3.Description
import app.config3.Notice
import app.dialog2.DialogLauncher
import qrcode.QrCodeGenerator
import app.res.ResourceIds
import app.res.ResourceIds2
import app.res.StringIds
import util.PermissionHelper
import app.binding2.ViewBindingDelegate

class AddFriendsSupportFragment : BaseLayoutFragment2(ResourceIds2.fragment_support_add_friends) {
    private val binding: FragmentSupportAddFriendsBinding by ViewBindingDelegate()

    /**
     * Source tag this screen reports to the base class for analytics.
     */
    override fun getTrackFrom(): String? = "addFriends"
    override fun getClassName(): String = "AddFriendsSupportFragment"
    override fun getSupportToolbar(): Toolbar? = binding.toolbar
    /**
     * Returning false tells the base fragment not to hide the soft keyboard for this screen.
     */
    override fun getSupportHideSoftInput(): Boolean = false

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        FriendEvents.trackAddFriendsPage(trackFromPath)

        // Paint the emoji in the link text white
        val spannable = SpannableString(binding.tvAddFriend.text)
        // The escape is two UTF-16 units, a surrogate pair, so the span below ends at pos + 2 to
        // cover both.
        val pos = spannable.indexOf("\uD83D\uDC40")
        spannable.setSpan(ForegroundColorSpan(Color.WHITE), pos, pos + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.tvAddFriend.text = spannable

        // The QR is only generated when the layout shows the image view, so no render work is done
        // for a hidden code.
        if (binding.ivQRCode.isVisible) {
            loadQrCode()
        }

        // Each tap source is throttled and bound to DESTROY_VIEW, so a rebuilt view gets fresh
        // subscriptions and old ones cannot act on a destroyed binding.
        ViewClickObservables.throttledClicks(binding.vtvSearch)
            .doOnNext { onSearchClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.ivQRCode)
            .doOnNext { onMyQrClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.cvScanQRCode)
            .doOnNext { onScanClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.cvAddFromContact)
            .doOnNext { onContactsClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.cvInvite)
            .doOnNext { onInviteClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewClickObservables.throttledClicks(binding.tvAddFriend)
            .doOnNext { onInviteHelpClicked(it) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun loadQrCode() {
        val emittable = Description.selfSubtitle()
        // This load is bound to DESTROY_VIEW, like the click streams, so it does not outlive the
        // view it writes to.
        io.reactivex.rxjava3.core.Observable.just(emittable)
            .flatMap { content -> createQrObservable(content) }
            .compose(NetworkTransformers.ioToMainTransformer())
            .doOnNext { bitmap -> showQrBitmap(bitmap) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * The inner Observable posts to the main looper because it reads view layout state, then
     * observeOn moves the bitmap rendering onto the io scheduler.
     */
    private fun createQrObservable(content: String): io.reactivex.rxjava3.core.Observable<Bitmap> {
        return io.reactivex.rxjava3.core.Observable.create<Int> { emitter ->
            android.os.Handler(android.os.Looper.getMainLooper()).post { if (!emitter.isDisposed) awaitLayoutThenEmit(emitter) }
        }
            .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .map { viewSize -> renderQrBitmap(content, viewSize) }
    }

    // Emits the usable size of the QR view once it has been laid out.
    private fun awaitLayoutThenEmit(emitter: io.reactivex.rxjava3.core.ObservableEmitter<Int>) {
        val view = binding.ivQRCode
        if (view.isLaidOut && !view.isLayoutRequested) {
            // The size passed on is the width less the top padding, e.g. width 600 and paddingTop
            // 20 give a 580 pixel bitmap.
            emitter.onNext(binding.ivQRCode.width - binding.ivQRCode.paddingTop)
            emitter.onComplete()
        } else {
            // When layout is still pending, the size is read from the first layout pass instead of
            // returning a zero or stale width.
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // The listener removes itself first so it emits only once, since onComplete
                    // must not be followed by another onNext.
                    v.removeOnLayoutChangeListener(this)
                    emitter.onNext(binding.ivQRCode.width - binding.ivQRCode.paddingTop)
                    emitter.onComplete()
                }
            })
        }
    }

    private fun renderQrBitmap(content: String, viewSize: Int): Bitmap {
        // Draws the code in a dark grey and places the qr_code_logo resource in it, decoding the
        // logo again on each call.
        return QrCodeGenerator.createQrCode(content, viewSize, Color.parseColor("#FF444444"), BitmapFactory.decodeResource(resources, ResourceIds.qr_code_logo))
    }

    private fun showQrBitmap(bitmap: Bitmap) {
        binding.ivQRCode.setImageBitmap(bitmap)
    }

    private fun onSearchClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        openSearch()
    }

    private fun onInviteHelpClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        WebViewActivity.start(context, getString(StringIds.add_friend_help), "")
    }

    private fun onMyQrClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        openMyQr()
    }

    private fun onScanClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        openScanQr()
    }

    private fun onContactsClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        openContacts()
    }

    private fun onInviteClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        openInvite()
    }

    private fun openSearch() {
        FriendEvents.trackAddFriendsAction(trackFromPath, "search")
        start(SearchFriendsSupportFragment())
    }

    private fun openMyQr() {
        FriendEvents.trackAddFriendsAction(trackFromPath, "myQrCode")
        MyQRActivity.start(requireContext())
    }

    private fun openScanQr() {
        FriendEvents.trackAddFriendsAction(trackFromPath, "qrCode")
        // The filter lets only granted states through, so a denied camera request emits nothing
        // and the scanner never opens.
        PermissionHelper.requestCamera(this)
            .filter { isChecked(it) }
            .doOnNext { grantPermissionState -> openScannerAction(grantPermissionState) }
            .subscribe()
    }

    private fun openContacts() {
        FriendEvents.trackAddFriendsAction(trackFromPath, "contacts")
        start(FindContactsSupportFragment())
    }

    private fun openInvite() {
        FriendEvents.trackAddFriendsAction(trackFromPath, "invite")
        val requestKey = getString(StringIds.invite_share_text)
        // The invite uses the same selfSubtitle text that loadQrCode encodes, paired with the
        // default title.
        val description = Description.DescriptionBuilder(Description.defaultTitle(), Description.selfSubtitle()).build()
        val notice = Notice.NoticeBuilder(2, description).build()
        // The shared invite text is passed as the dialog's request key, and the result stream is
        // composed with a transformer bound to the host activity.
        DialogLauncher
            .Builder(this, requestKey, notice)
            .build()
            .observeResult()
            .compose(DialogLauncher.createTransformer(requireActivity()))
            .subscribe()
    }

    private fun isChecked(grantPermissionState: PermissionHelper.PermissionState): Boolean {
        return grantPermissionState.granted
    }

    /**
     * The permission state is ignored because isChecked has already filtered out states that were
     * not granted.
     */
    private fun openScannerAction(@Suppress("UNUSED_PARAMETER") grantPermissionState: PermissionHelper.PermissionState?) {
        BaseActivity.launchActivity(requireContext(), JTScanQRActivity::class.java)
    }
}
