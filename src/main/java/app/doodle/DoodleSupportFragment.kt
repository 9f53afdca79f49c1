/*
 * Hosts a doodle canvas whose Done action exports the drawing and returns its file paths to the
 * caller. The canvas reports each edit through a listener that forwards to a lazily created
 * DoodleManager and updates hasChanges. hasChanges in turn decides whether the Done menu item is
 * enabled and tinted. Export runs as an Rx chain: the pending sticker is committed on the calling
 * thread, the bitmap is written to a JPEG on a single-thread scheduler, and then on the main
 * thread the result bundle is set and the fragment popped.
 */
package app.doodle

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Matrix
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuItemCompat
import androidx.core.view.isVisible
import account.Schedulers
import app.binding2.ViewBindingDelegate
import app.call.ladder.DoodleListenerAdapter
import app.call.ladder.SequenceStep
import app.errors.ErrorCodeException
import app.util2.FileUtils
import app.util2.MediaUtils
import app.util2.MessageUtils
import app.util2.getIconDrawable
import app.util2.getThemeColor
import app.util2.isDarkTheme
import app.util2.setMenuItemClick
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.doodle.DoodleManager
import com.zenrimex.cyvabex.view.doodle.ColorPagerAdapter
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportChatDoodleBinding
import java.io.File
import java.util.Random
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

class DoodleSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_chat_doodle) {

    /**
     * Keys of the result bundle set by exportDoodle, under which the caller finds the thumbnail
     * path, the JSON path and the canvas length.
     */
    companion object {
        internal const val ARG_JSON_PATH = "arg_json_path"
        internal const val ARG_THUMBNAIL_PATH = "arg_thumbnail_path"
        internal const val ARG_CANVAS_LENGTH = "arg_canvas_length"
    }

    /**
     * Called from the Done menu item. The JSON path is created up front so the same value reaches
     * both restoreFromFile and the result bundle. A null cached bitmap or any other failure shows
     * the general error message without popping, and the chain is disposed when the view is
     * destroyed.
     */
    fun exportDoodle() {
        val jsonPath = MediaUtils.createJsonFilePath()
        Observable.just(binding.doodleLayout)
            .doOnNext { binding.doodleLayout.commitSticker() }
            .flatMap { doodleLayout ->
                // Save the thumbnail and the doodle data off the main thread
                Observable.just(doodleLayout)
                    .map {
                        // Throwing here sends the chain to doOnError instead of passing a null
                        // bitmap down to the JPEG step.
                        it.doodleCachedBitmap
                            ?: throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException("get doodle bitmap failed"))
                    }
                    .map { bitmap ->
                        val jpgFilePath = MediaUtils.getImCachePathWithPrefix("", "${System.currentTimeMillis()}.jpg")
                        // The bitmap is recycled right after the write, so nothing downstream may
                        // touch it. The value emitted is what saveBitmapAsJpeg returns, which
                        // becomes the thumbnail path.
                        FileUtils.saveBitmapAsJpeg(jpgFilePath, bitmap).also { bitmap.recycle() }
                    }
                    .doOnNext { doodleHelper.restoreFromFile(File(jsonPath)) }
                    .subscribeOn(Schedulers.factory.getSingleThreadScheduler())
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { thumbnailPath ->
                setFragmentResult(Activity.RESULT_OK, bundleOf(
                    ARG_THUMBNAIL_PATH to thumbnailPath,
                    ARG_JSON_PATH to jsonPath,
                    ARG_CANVAS_LENGTH to binding.doodleLayout.canvasLength))
                // Popping only after setFragmentResult means the caller receives the paths before
                // this screen closes.
                pop()
            }
            .doOnError { MessageUtils.showErrorMessage(R.string.error_general) }
            // The error has been shown, so the stream just completes
            .onErrorResumeWith(Observable.empty())
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private val binding: FragmentSupportChatDoodleBinding by ViewBindingDelegate()

    override fun getSupportToolbar(): Toolbar? = binding.toolbar

    override fun getTrackFrom(): String = "doodlePreview"

    override fun getClassName(): String = "ChatDoodleSupportFragment"

    override fun getSupportHideSoftInput(): Boolean = false

    /**
     * Created on first access, which needs an attached context. It backs the undo, redo and step
     * calls that the canvas listener forwards.
     */
    private val doodleHelper by lazy { DoodleManager(requireContext(), -1) }

    /**
     * Decides whether Done is enabled. addStep and clearSteps set it, and resetSteps clears it.
     */
    private var hasChanges = false

    override fun onBackPressedSupport(): Boolean {
        // If the layout handles a sticker click, that consumes the back press. Otherwise normal
        // back handling runs.
        return binding.doodleLayout.performStickerClick() || super.onBackPressedSupport()
    }

    override fun onHomeUpPressedSupport() {
        // Unlike the back key, the toolbar's up button skips the sticker check and leaves at once.
        super.onBackPressedSupport()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Forward toolbar touches to the doodle canvas
        binding.toolbar.setOnTouchListener { _, event ->
            binding.doodleLayout.dispatchTouchEvent(event)
        }

        binding.doodleLayout.apply {
            isUndoButtonVisible = true
            isRedoButtonVisible = true
            isShapeButtonVisible = true
            isTextButtonVisible = true
            // Random preset color; the first two colors of the first group are skipped
            val kind = Random().nextInt(2)
            // kind is 0 or 1 and color is 0 to 8. For example, kind 0 with color 1 picks
            // colorGroups[1][1], while kind 0 with color 5 stays on colorGroups[0][5].
            val color = Random().nextInt(9)
            val groupColor = if (kind == 0 && color < 2) 1 else kind
            doodleColor = ContextCompat.getColor(requireContext(), ColorPagerAdapter.colorGroups[groupColor][color])
            setDoodleListener(object : DoodleListenerAdapter() {
                override fun canRedo() = doodleHelper.canRedo()
                override fun canUndo() = doodleHelper.canUndo()
                override fun removeStep(index: Int) = doodleHelper.undo(index)
                override fun scrollToStep(index: Int) = doodleHelper.redo(index)
                override fun applyTransform(degrees: Float, scale: Float, matrix: Matrix?) = doodleHelper.addPosition(degrees, scale, matrix)
                override fun commitPending() = doodleHelper.createAction()
                override fun takeSnapshot() = doodleHelper.getState()
                // Every change to the steps invalidates the menu, so onPrepareOptionsMenuSupport
                // checks the Done item against hasChanges again.
                override fun addStep(step: SequenceStep) {
                    doodleHelper.commitItem(step)
                    hasChanges = true
                    invalidateOptionsMenuSupport()
                }

                override fun resetSteps() {
                    doodleHelper.clearAll()
                    hasChanges = false
                    invalidateOptionsMenuSupport()
                }

                override fun clearSteps() {
                    doodleHelper.commitAction()
                    hasChanges = true
                    invalidateOptionsMenuSupport()
                }

                override fun moveStep(from: Int, fromValue: Float, toValue: Int) = doodleHelper.updateBrush(from, fromValue, toValue)

                override fun setEditable(editable: Boolean) {
                    // Hiding the toolbar while the canvas is not editable also hides the Done
                    // action.
                    binding.toolbar.isVisible = editable
                }
            })
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lets the canvas recompute its size after rotation or any other configuration change.
        binding.doodleLayout.onDimensionsChanged()
    }

    override fun onDestroyView() {
        // Detaching the listener and the toolbar touch forwarder before super.onDestroyView stops
        // the canvas from calling back into this fragment once its view is gone.
        binding.doodleLayout.apply {
            resetEditState()
            setDoodleListener(null)
        }
        binding.toolbar.setOnTouchListener(null)
        super.onDestroyView()
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        // Item id 1 is the id that onPrepareOptionsMenuSupport looks up with findItem.
        menu.add(0, 1, 0, R.string.menu_done).apply {
            icon = getIconDrawable(R.attr.iconDone)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            setMenuItemClick(this) {
                exportDoodle()
            }
        }
    }

    override fun onPrepareOptionsMenuSupport(menu: Menu) {
        menu.findItem(1).let {
            // Work happens only when the enabled state differs from hasChanges, so repeated
            // invalidations change nothing. In a light theme an enabled item gets the primary
            // color tint and a disabled one loses its tint. In a dark theme the tint is left as it
            // is.
            if (it.isEnabled != hasChanges) {
                it.isEnabled = hasChanges
                if (!isDarkTheme()) {
                    if (hasChanges) {
                        MenuItemCompat.setIconTintList(it, ColorStateList.valueOf(getThemeColor(R.attr.colorPrimary)))
                    } else {
                        MenuItemCompat.setIconTintList(it, null)
                    }
                }
            }
        }
    }
}
