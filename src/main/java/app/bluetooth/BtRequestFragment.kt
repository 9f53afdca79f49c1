/*
 * Screen that asks the user to turn Bluetooth on and moves on once it is. On view creation it
 * styles the back image, wires BtRequestViewModel to this fragment and fires the enable request
 * straight away. The view model's events then either reveal a tappable retry title after a refusal
 * or replace this screen with the next Bluetooth fragment.
 */
package app.bluetooth

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.binding2.ViewBindingDelegate
import app.util2.ActivityUtil
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportBtRequestBinding

@SuppressLint("MissingPermission")
class BtRequestFragment : BaseLayoutFragment2(R.layout.fragment_support_bt_request) {
    private val binding: FragmentSupportBtRequestBinding by ViewBindingDelegate()
    private val viewModel by viewModels<BtRequestViewModel>()

    override fun getClassName(): String = "JTBTRequestSupportFragment"

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getTrackFrom(): String = ""

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        val image = binding.backImage
        // Pill-shaped background: every corner is rounded to the PILL size and filled with the
        // theme's colorPillBackground attribute.
        val materialShapeDrawable = MaterialShapeDrawable().apply {
            fillColor = ColorStateList.valueOf(
                ActivityUtil.resolveColor(
                    this@BtRequestFragment,
                    R.attr.colorPillBackground
                )
            )
            shapeAppearanceModel = ShapeAppearanceModel.Builder()
                .setAllCorners(RoundedCornerTreatment())
                .setAllCornerSizes(ShapeAppearanceModel.PILL)
                .build()
        }
        image.background = materialShapeDrawable

        // register must run before launchEnableRequest, because it creates the result launcher the
        // request uses; AndroidX also only allows registerForActivityResult before the fragment is
        // started.
        viewModel.register(this)
        viewModel.resultLiveData.observe(this, this::onRequestResult)
        viewModel.launchEnableRequest(requireContext())
    }

    private fun onRequestResult(result: BtRequestViewModel.Event) {
        when (result) {
            is BtRequestViewModel.Event.RequestResult -> {
                // Only a refusal changes the UI here: the title becomes visible and tapping it
                // repeats the request. When enabled is true nothing happens in this branch.
                if (!result.enabled) {
                    val titleText = binding.titleText!!
                    titleText.isVisible = true
                    titleText.setOnClickListener(this::onEnableClick)
                }
            }

            is BtRequestViewModel.Event.ShowFragment -> startWithPop(result.fragment)
        }
    }

    private fun onEnableClick(v: View) {
        viewModel.launchEnableRequest(requireContext())
    }
}
