/*
 * Shows a Bluetooth-permission screen driven by BtPermissionViewModel. On view creation it draws a
 * pill-shaped background in the theme's primary color, binds the view model to this fragment,
 * makes the first permission request and observes the resulting state. A ShowFragment state hands
 * the given fragment to startWithPop. PermissionDeny shows a button that either asks again or
 * opens the app settings, depending on the rationale flag. Each time the screen becomes visible
 * again, the view model gets a chance to re-check the grant.
 */
package app.bluetooth

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.binding2.ViewBindingDelegate
import app.databinding.FragmentSupportBtPermissionBinding
import app.res.ResourceIds2
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.util2.ActivityUtil
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.shape.ShapeAppearanceModel
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.openAppSettings

class PermissionSupportFragment: BaseLayoutFragment2(ResourceIds2.fragment_support_bt_permission) {

    /**
     * Valid only while the view exists, so it is read from onViewCreatedSupport onward.
     */
    private val binding: FragmentSupportBtPermissionBinding by ViewBindingDelegate<FragmentSupportBtPermissionBinding>()

    override fun getTrackFrom(): String {
        return ""
    }

    override fun getClassName(): String {
        return "JTBTPermissionSupportFragment"
    }

    /**
     * Scoped to this fragment, so its state survives configuration changes of this screen.
     */
    private val viewModel: BtPermissionViewModel by viewModels()

    /**
     * Runs again on return from the settings screen, letting a permission granted there be picked
     * up without another tap.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        viewModel.refreshIfGranted(requireContext())
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        val bgView = binding.bgView
        val shapeDrawable = MaterialShapeDrawable()
        // Fill color comes from the theme's primary attribute, so it follows the current theme.
        shapeDrawable.setFillColor(ColorStateList.valueOf(ActivityUtil.getAttrColor(this, ResourceIdsPrimary.primary)))
        shapeDrawable.setShapeAppearanceModel(
            ShapeAppearanceModel.Builder()
                .setAllCorners(RoundedCornerTreatment())
                .setAllCornerSizes(ShapeAppearanceModel.PILL)
                .build()
        )
        bgView.background = shapeDrawable

        // The view model is bound before the first request, and the observer then receives the
        // latest state that request produced.
        viewModel.bindActivityModel(this)
        viewModel.requestPermission(this)
        viewModel.state.observe(this, this::handleState)
    }

    /**
     * For example, true shows "try again" and re-requests on tap, while false shows "open device
     * settings" and opens the app's settings page instead.
     */
    private fun updateButton(shouldShowRequestPermission: Boolean) {
        val btnReq = binding.btnReq
        btnReq.setText(
            if (shouldShowRequestPermission)
                StringIds.sTryAgain
            else
                StringIds.sOpenDeviceSettings
        )
        btnReq.visibility = View.VISIBLE
        // Each call replaces the previous listener, so repeated denials leave only the newest
        // choice active.
        btnReq.setOnClickListener {
            if (shouldShowRequestPermission) {
                viewModel.requestPermission(this)
            } else {
                openAppSettings(requireContext())
            }
        }
    }

    private fun handleState(state: BtPermissionViewModel.PermissionState) {
        when (state) {
            is BtPermissionViewModel.PermissionState.ShowFragment -> {
                // The fragment supplied by the view model takes over through startWithPop.
                startWithPop(state.fragment)
            }
            is BtPermissionViewModel.PermissionState.PermissionDeny -> {
                updateButton(state.shouldShowRequestPermissionRationale)
            }
        }
    }

}
