/*
 * Shows a sticker preview in a popup that neither takes focus nor receives touches, so the screen
 * beneath keeps handling input. showSticker strips the extension from the sticker file name and
 * looks it up as a resource: JSON files are played as raw Lottie animations, and other files are
 * loaded as drawables through Glide into the same view. For example, "wave.json" resolves to the
 * raw resource "wave".
 */
package popup

import android.content.Context
import android.view.View

import com.airbnb.lottie.LottieAnimationView
import com.zyyoona7.popup.BasePopup

import app.image.GlideHelper
import app.res.ResourceIds2
import app.res.ViewIds

import sticker.catalog.Sticker
import sticker.catalog.StickerLoader

class StickerPopup(context: Context): BasePopup<StickerPopup>() {

    init {
        initPopup(context, ResourceIds2.stickerPopupLayout)
    }

    override fun onPopupCreated(view: View, popup: StickerPopup) {
        popupWindow().isFocusable = false
        popupWindow().isTouchable = false
    }

    fun showSticker(sticker: Sticker): StickerPopup {
        val lottieAnimationView = contentView().findViewById<LottieAnimationView>(ViewIds.stickerAnimation)
        if (StickerLoader.isJsonFile(sticker.getFileName())) {
            val resId = contentView().context.resources.getIdentifier(StickerLoader.stripExtension(sticker.getFileName()), "raw", contentView().context.packageName)
            // Cancels any running animation before switching, so a reused popup does not keep
            // playing the previous sticker.
            lottieAnimationView.cancelAnimation()
            lottieAnimationView.setAnimation(resId)
            lottieAnimationView.playAnimation()
        } else {
            val resId = contentView().context.resources.getIdentifier(StickerLoader.stripExtension(sticker.getFileName()), "drawable", contentView().context.packageName)
            GlideHelper.withContext(contentView().context).load(resId).into(lottieAnimationView)
        }
        // Returns the popup itself so calls can be chained, e.g. into showing it.
        return self()
    }

    override fun onDismiss() {
    }
}
