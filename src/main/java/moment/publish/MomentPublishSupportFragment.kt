/*
 * Composes and publishes a moment made of text plus up to nine media files, or of text plus a
 * single link. Initial content arrives as arguments, read in onViewCreatedSupport on first
 * creation or in onNewBundle when the fragment is reused, and flows through addMediaFiles and
 * setLink into the shared mediaFiles and link fields. updateViewState then redraws from those
 * fields. Text edits and the link-title fetch invalidate the options menu, so
 * onPrepareOptionsMenuSupport recomputes whether publish is enabled. Publishing picks a type,
 * starts the upload without waiting for it and navigates to the moment list, while grid previews
 * open a viewer whose delete action edits the same list.
 */
package moment.publish

import account.NetworkTransformers
import account.ViewClickObservables
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.IntentCompat
import androidx.core.os.BundleCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import app.binding2.ViewBindingDelegate
import app.dialog.LongVideoLimitDialog
import app.dialog2.ConfirmDialog
import app.image.GlideHelper
import app.moment.MomentManager
import app.moment.MomentRemote
import app.system.MtcDelegate
import app.util2.DensityUtils
import app.util2.LinkUtil
import app.util2.LogUtil
import app.util2.MenuItemUtils
import app.util2.NavigationUtils
import app.util2.StoreChannel
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.imageviewer.moment.JTMomentPublishOverlayView
import com.zenrimex.cyvabex.moment.db.MomentLink
import com.zenrimex.cyvabex.moment.ui.MomentListSupportFragment
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.cyvabex.R
import com.cyvabex.cloud.lemon.MtcCli
import com.cyvabex.databinding.MomentPublishSupportFragmentBinding
import com.trello.rxlifecycle4.android.FragmentEvent
import imageviewer.MomentImageViewer
import imageviewer.MomentPublishListener
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import ralsarix.RalsaRix
import ninegrid.NineGridAdapter
import app.ui.ImageEditor as ImageViewerController
import java.util.concurrent.TimeUnit

class MomentPublishSupportFragment : BaseLayoutFragment2(R.layout.moment_publish_support_fragment), TextWatcher {

    companion object {
        /**
         * Builds the bundle whose three keys onNewBundle and onViewCreatedSupport read back; any
         * of the values may be null.
         */
        fun createArguments(text: String?, imageList: List<MediaFile>?, link: MomentLink?): Bundle {
            return bundleOf(
                "arg_description" to text,
                "arg_file_list" to imageList,
                "arg_link" to link
            )
        }

        /** The moment's type follows from the link when it is published; only the link is read. */
        fun createArgs(momentType: String?, commentTypeUids: List<String>?, link: MomentLink?): Bundle =
            createArguments(null, null, link)
    }

    private val binding: MomentPublishSupportFragmentBinding by ViewBindingDelegate()

    /**
     * Ordered picked media; positions here match grid cell positions and the viewer's
     * selectedIndex, and pickPhotos keeps the total at nine or fewer by asking for only the
     * remaining slots.
     */
    private val mediaFiles = ArrayList<MediaFile>()
    /**
     * When non-null, link mode applies: the grid and add button are hidden and the moment is
     * published as a link type.
     */
    private var link: MomentLink? = null
    /**
     * Holds the title fetch started by setLink; while it is not disposed, publish stays disabled
     * in link mode.
     */
    private var uploadDisposable: Disposable? = null

    /**
     * Created on the first updateAdapter call and reused afterwards through setItems.
     */
    private var nineGridAdapter: MediaGridAdapter? = null

    override fun getClassName(): String {
        return "MomentPublishSupportFragment"
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getSupportHideSoftInput(): Boolean {
        return true
    }

    override fun getTrackFrom(): String {
        return "momentPublish"
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        RalsaRix.trackPostPage(trackFromPath)
    }

    /**
     * Applies new arguments to an already existing fragment, replacing the text and media and
     * setting the link, which may be null.
     */
    override fun onNewBundle(args: Bundle?) {
        super.onNewBundle(args)
        if (args == null) {
            return
        }
        val description = args.getString("arg_description")
        val mediaPickList = BundleCompat.getParcelableArrayList(args, "arg_file_list", MediaFile::class.java)
        val link = BundleCompat.getParcelable(args, "arg_link", MomentLink::class.java)
        // Arguments with nothing usable are ignored so the current draft survives, e.g. a
        // description of "  ", an empty list and a null link return here untouched.
        if ((description == null || description.isBlank()) && (mediaPickList == null || mediaPickList.isEmpty()) && link == null) {
            return
        }
        binding.etContent.setText(description)
        // Cleared first so incoming media replace the current ones instead of being appended.
        mediaFiles.clear()
        if (!mediaPickList.isNullOrEmpty()) {
            addMediaFiles(mediaPickList)
        }
        setLink(link)
    }

    override fun onViewCreatedSupport(view: View, bundle: Bundle?) {
        super.onViewCreatedSupport(view, bundle)
        binding.etContent.addTextChangedListener(this)

        // Clicks on the add button open the picker; binding to DESTROY_VIEW ends the subscription
        // together with the view.
        ViewClickObservables.clicks(binding.layoutAdd.btnAddBackground)
            .doOnNext {
                pickPhotos()
            }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Arguments are applied only on first creation; with a saved state the method returns
        // after wiring the listeners.
        if (bundle != null) {
            return
        }

        val args = requireArguments()
        val description = args.getString("arg_description")
        if (!description.isNullOrEmpty()) {
            binding.etContent.setText(description)
        }
        val imageList = BundleCompat.getParcelableArrayList(args, "arg_file_list", MediaFile::class.java)
        val link = BundleCompat.getParcelable(args, "arg_link", MomentLink::class.java)
        if (!imageList.isNullOrEmpty()) {
            addMediaFiles(imageList)
        }
        if (link != null) {
            setLink(link)
        }
    }

    override fun onDestroyView() {
        // Removed before super so no text callback reaches a view that is being destroyed.
        binding.etContent.removeTextChangedListener(this)
        super.onDestroyView()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Every edit re-evaluates the publish item, since blank text with no media disables it.
        invalidateOptionsMenuSupport()
    }

    override fun afterTextChanged(s: Editable?) {
    }

    /**
     * Stores the link, loads its icon and, when the link has no uid yet, fetches a title into
     * link.uid; a null link drops any pending fetch.
     */
    private fun setLink(link: MomentLink?) {
        this.link = link
        if (link != null) {
            // link.name is the icon URL passed to Glide; when missing it is derived from the
            // link's url.
            if (link.name.isNullOrEmpty()) {
                link.name = LinkUtil.getIconUrl(link.url)
            }
            val drawable = AppCompatResources.getDrawable(
                requireContext(),
                DensityUtils.getAttrResId(requireContext(), R.attr.avatarFallbackPlaceholder)
            )
            GlideHelper.withView(binding.ivLinkIcon)
                .load(link.name)
                .centerCrop()
                .placeholder(drawable)
                .error(drawable)
                .into(DrawableImageViewTarget(binding.ivLinkIcon))
            if (link.uid.isNullOrEmpty()) {
                // Stops an earlier fetch before starting a new one so only one can write a title.
                uploadDisposable?.dispose()
                // Loads the link text; the publish item stays disabled while this runs
                val disposable = LinkUtil.fetchTitle(link.url)
                    .timeout(30, TimeUnit.SECONDS)
                    .compose(NetworkTransformers.ioToMainTransformer())
                    .doOnNext {
                        link.uid = it
                    }
                    .onErrorResumeWith(Observable.empty())
                    .doFinally {
                        binding.pbLoading.isVisible = false
                        // If the fetch failed, uid is still null and the url is shown as the title
                        // instead.
                        binding.tvLinkTitle.text = link.uid ?: link.url
                        invalidateOptionsMenuSupport()
                    }
                    .doOnSubscribe {
                        binding.pbLoading.isVisible = true
                        invalidateOptionsMenuSupport()
                    }
                    .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe()
                // Kept so onPrepareOptionsMenuSupport sees the fetch as active and the next
                // setLink call can dispose it.
                this.uploadDisposable = disposable
            } else {
                binding.tvLinkTitle.text = link.uid
            }
        }
        // A pending fetch must keep running, so this path skips the disposal below; a null link or
        // one that already has a uid clears any fetch.
        if (link != null && link.uid.isNullOrEmpty()) {
            updateViewState()
            return
        }
        uploadDisposable?.dispose()
        uploadDisposable = null
        updateViewState()
    }

    private fun updateAdapter(): MediaGridAdapter {
        // Passes a snapshot to the adapter, so later changes to mediaFiles reach the grid only
        // through another updateAdapter call.
        val mediaFileList = mediaFiles.toList()
        val nineGridAdapter = nineGridAdapter
        val adapter: MediaGridAdapter
        if (nineGridAdapter != null) {
            adapter = nineGridAdapter
            nineGridAdapter.setItems(mediaFileList)
        } else {
            adapter = MediaGridAdapter(mediaFileList)
            this.nineGridAdapter = adapter
        }
        if (mediaFileList.size == 1) {
            val mediaFile = mediaFileList[0]
            val w: Int
            val h: Int
            // Rotated media swap sides, e.g. 1920x1080 at rotation 90 gives w=1080 and h=1920
            // before MomentManager.clampAspectRatio.
            if (mediaFile.rotation == 90 || mediaFile.rotation == 270) {
                w = mediaFile.height
                h = mediaFile.width
            } else {
                w = mediaFile.width
                h = mediaFile.height
            }
            binding.nineGridView.setSingleImageRatio(MomentManager.clampAspectRatio(w, h))
        }
        return adapter
    }

    /**
     * Derives all visibility from link and mediaFiles, so it must run after either changes.
     */
    private fun updateViewState() {
        invalidateOptionsMenuSupport()
        binding.linkView.isVisible = link != null
        binding.nineGridView.isVisible = link == null && mediaFiles.isNotEmpty()
        // A single video without a link shows the video flag and blocks further additions.
        val isOnlyVideo = mediaFiles.size == 1 && mediaFiles[0].isVideo && link == null
        binding.ivVideoFlag.isVisible = isOnlyVideo
        // E.g. nine photos, one video, or any link each hide the add button; two photos keep it
        // visible.
        val cannotAddMore = isOnlyVideo || mediaFiles.size == 9 || link != null
        binding.layoutAdd.btnAddBackground.isVisible = !cannotAddMore
        binding.layoutAdd.btnAddIcon.isVisible = !cannotAddMore
    }

    private fun pickPhotos() {
        RalsaRix.trackPostAction(trackFromPath, "addPhoto")
        RalsaRix.trackPostOk(trackFromPath, "addPhoto")
        // Request code 1 is what onActivityResult matches; the last argument is the remaining
        // capacity, e.g. four picked allows five more.
        MediaPickActivity.startPickFragmentForResult(this, 1, if (mediaFiles.size == 0) 3 else 1, 9 - mediaFiles.size)
    }

    /**
     * The index must be within mediaFiles; removeAt throws otherwise.
     */
    private fun removeMedia(index: Int) {
        mediaFiles.removeAt(index)
        binding.nineGridView.setAdapter(updateAdapter())
        updateViewState()
    }

    private fun addMediaFiles(mediaFiles: List<MediaFile>) {
        // Appends without removing duplicates or checking the nine-item limit; callers rely on the
        // picker's cap.
        this.mediaFiles.addAll(mediaFiles)
        binding.nineGridView.setAdapter(updateAdapter())
        updateViewState()
    }

    // Once the grid has been laid out again, reattaches the viewer to the cell at the given position
    private fun attachViewerOnLayout(index: Int, viewer: ImageViewerController) {
        binding.nineGridView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removed on the first call so the reattachment happens once per deletion.
                view.removeOnLayoutChangeListener(this)
                val childCount = binding.nineGridView.childCount
                if (childCount > 0) {
                    var position = index
                    // Deleting the last item leaves the index equal to the child count, e.g.
                    // deleting index 2 of 3 leaves 2 children, so position 1 is used.
                    if (childCount <= position) {
                        position--
                    }
                    val child = binding.nineGridView.getChildAt(position)
                    viewer.attachView(child, position)
                    viewer.setItemEnabled(position, false)
                }
            }
        })
    }

    override fun onBackPressedSupport(): Boolean {
        // With no text, media or link, back behaves normally; otherwise a dialog asks first and
        // back is consumed.
        if (!hasUnsavedContent()) {
            return super.onBackPressedSupport()
        }
        ConfirmDialog.Builder(this)
            .setMessage(getString(R.string.dialog_message_save_or_discard))
            .setConfirmText(getString(R.string.moment_dialog_btn_save_draft))
            .setCancelText(getString(R.string.cancel))
            .build().observe()
            .filter { it }
            .doOnNext {
                RalsaRix.trackPostAction(trackFromPath, "cancel")
                RalsaRix.trackPostOk(trackFromPath, "cancel")
            }
            .doOnNext {
                pop()
            }
            .subscribe()
        return true
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        // Item id 1 is what onPrepareOptionsMenuSupport looks up.
        val item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_publish)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        MenuItemUtils.onMenuItemClick(this, item) {
            publishMoment()
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onPrepareOptionsMenuSupport(menu: Menu) {
        val publish = menu.findItem(1)
        if (publish != null) {
            val uploadDisposable = uploadDisposable
            // In link mode publish waits only for the title fetch; otherwise it needs at least one
            // media file or non-blank text.
            publish.isEnabled = if (link != null) {
                !(uploadDisposable != null && !uploadDisposable.isDisposed)
            } else {
                !(mediaFiles.size <= 0 && binding.etContent.text.toString().isBlank())
            }
        }
    }

    private fun hasUnsavedContent(): Boolean {
        // Blank text alone does not count as content, e.g. three spaces with no media or link let
        // back pop directly.
        return mediaFiles.size > 0 || link != null || !binding.etContent.text.toString().isBlank()
    }

    private fun publishMoment() {
        if (mediaFiles.isNotEmpty()) {
            // Only the first media file is checked, and a false result aborts publishing.
            val isPass = LongVideoLimitDialog.checkPremiumLimit(mediaFiles[0], childFragmentManager)
            if (!isPass) {
                return
            }
        }
        // A link takes precedence over media, and the first file decides between video and photo.
        val momentType = if (link != null) {
            "Moment.Link"
        } else {
            if (mediaFiles.isEmpty()) {
                "Moment.Text"
            } else {
                if (mediaFiles[0].isVideo)
                    "Moment.Movie"
                else
                    "Moment.Photo"
            }
        }
        // Runs without lifecycle binding, so the upload continues after this fragment is popped;
        // failures are logged only when logged in and not reconnecting, then swallowed.
        MomentManager.publishMoment(momentType, mediaFiles, link, binding.etContent.text.toString().trim())
            .flatMap { moment ->
                MomentRemote.createPublishObservable(moment, trackFromPath)
            }
            .doOnError {
                if (MtcDelegate.isLoggedIn() && !MtcCli.Mtc_CliIsReconning()) LogUtil.logQuiet("publish_moment_fail", "publish_moment_fail")
            }
            .onErrorResumeWith(Observable.empty())
            .subscribe()
        // Navigation happens at once and does not wait for the publish result.
        hideSoftInput()
        openMomentList()
    }

    private fun openMomentList() {
        // In main-tab mode on a narrow layout the main tab is switched; otherwise an existing list
        // is popped to, or a new one replaces this fragment.
        if (StoreChannel.isMainTabMode() && !ProHelper.getInstance().isHomeLayoutW600dp(requireContext())) {
            NavigationUtils.switchToMainTab(this, MainSupportActivity.tabSettings)
            return
        }
        if (findFragment(MomentListSupportFragment::class.java) != null) {
            popTo(MomentListSupportFragment::class.java, false)
        } else {
            startWithPopTo(MomentListSupportFragment(), MomentPublishSupportFragment::class.java, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Prefers the list extra and falls back to the single out_media extra, which must then be
        // present or the !! throws.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            val mediaFiles = IntentCompat.getParcelableArrayListExtra(data, "out_media_list", MediaFile::class.java)
            if (mediaFiles != null) {
                addMediaFiles(mediaFiles)
            } else {
                addMediaFiles(arrayListOf(IntentCompat.getParcelableExtra(data, "out_media", MediaFile::class.java)!!))
            }
        }
    }

    /**
     * Inner class so preview callbacks can read and edit the fragment's mediaFiles and binding.
     */
    private inner class MediaGridAdapter(imageInfo: List<MediaFile>) :
        NineGridAdapter<MediaFile>(context, imageInfo) {

        override fun onLoadImage(imageView: ImageView, position: Int, imageInfo: List<MediaFile>) {
            GlideHelper.withView(imageView)
                .load(imageInfo[position].path)
                .centerCrop()
                .into(DrawableImageViewTarget(imageView).waitForLayout())
        }

        override fun onPreviewImage(imageView: ImageView, position: Int, imageInfo: List<MediaFile>) {
            // Declared nullable because the listener and lambdas below capture them before
            // assignment; both are set before the viewer is created.
            var currentViewer: ImageViewerController? = null
            var overlayView: JTMomentPublishOverlayView? = null
            val publishListener = object : MomentPublishListener() {
                override fun onOverlayHide() {
                    currentViewer!!.refreshToolbar()
                }

                override fun onOverlayDelete() {
                    // The index is checked against the current list so deleting a position that no
                    // longer exists is skipped.
                    val index = currentViewer!!.selectedIndex
                    if (index < mediaFiles.size) {
                        removeMedia(index)
                        // The viewer is reset to the shortened list and then reattached to the
                        // grid once it has been laid out again.
                        currentViewer!!.setItems(mediaFiles)
                        attachViewerOnLayout(index, currentViewer!!)
                        // With one item or none left the preview is removed; otherwise only the
                        // page indicator is refreshed.
                        if (mediaFiles.size <= 1) {
                            overlayView!!.removePreview()
                        } else {
                            overlayView!!.invalidateIndicator()
                        }
                    }
                }
            }
            overlayView = JTMomentPublishOverlayView(requireContext(), publishListener)
            // The viewer shares the live mediaFiles list, and the first file alone decides the
            // video flag.
            currentViewer = MomentImageViewer(
                this@MomentPublishSupportFragment,
                mediaFiles,
                imageView,
                position,
                mediaFiles[0].isVideo,
                overlayView,
                { i ->
                    if (i < binding.nineGridView.childCount) {
                        currentViewer!!.attachView(binding.nineGridView.getChildAt(i), i)
                    }
                },
                { rootView ->
                    overlayView!!.setupToolbar()
                    // A pager is bound only when there is more than one item to page through.
                    if (mediaFiles.size > 1) {
                        overlayView!!.bindPager(MomentImageViewer.findViewPager(rootView))
                    }
                }
            ).createImageViewer()
        }
    }
}
