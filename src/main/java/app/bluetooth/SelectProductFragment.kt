/*
 * Lists selectable products in a grid and starts the connection flow on tap. A click passes the
 * tapped device to BtDeviceViewModel, and the fragment observes that model's state and starts
 * whichever fragment it names. Item styling switches between a flat look, applied once when each
 * holder is created, and a top-to-bottom gradient applied on bind. The model is bound to the
 * activity before its state is observed, so clicks can reach the shared activity model.
 */
package app.bluetooth

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.bt.JTBTMyDevicesSupportFragment
import com.zenrimex.cyvabex.bt.JTBleDevice
import com.zenrimex.cyvabex.bt.JTBleModel
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportBtSelectProductBinding
import app.binding2.ViewBindingDelegate
import app.util2.ActivityUtil
import app.util2.applyFlatStyle
import app.util2.resetCardStyle

class SelectProductFragment : BaseLayoutFragment2(R.layout.fragment_support_bt_select_product),
    BaseQuickAdapter.OnItemClickListener {
    private val binding: FragmentSupportBtSelectProductBinding by ViewBindingDelegate()
    private val viewModel: BtDeviceViewModel by viewModels()
    override fun getClassName(): String = "JTBTSelectProductSupportFragment"
    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar
    override fun getSupportHideSoftInput(): Boolean = false
    override fun getTrackFrom(): String = ""

    /**
     * The list is fixed to a single A2 entry, so the grid always shows one product.
     */
    private inner class ProductAdapter : BaseQuickAdapter<JTBleDevice, BaseViewHolder>(
        R.layout.item_bt_select_product,
        mutableListOf(
            JTBleDevice(JTBleModel.A2, "CyvaBex A2")
        )
    ) {
        override fun convert(helper: BaseViewHolder, item: JTBleDevice) {
            helper.setImageResource(R.id.iv_product, item.deviceIcon())
                .setText(R.id.tv_name, item.name)
            // The gradient is set only when flat style is off and the resource flag is true;
            // otherwise the background from the item layout stays as it is.
            if (!ActivityUtil.useFlatStyle(this@SelectProductFragment) &&
                mContext.resources.getBoolean(R.bool.show_product_gradient)
            ) {
                helper.getView<View>(R.id.view_background)
                    .background = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM, item.deviceColors()
                )
            }
        }

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val helper = super.onCreateDefViewHolder(parent, viewType)
            // Flat styling runs once per view holder at creation, not on every bind. The cast
            // assumes the item layout's root is a MaterialCardView.
            if (ActivityUtil.useFlatStyle(this@SelectProductFragment)) {
                (helper.itemView as MaterialCardView).resetCardStyle()
                helper.getView<View>(R.id.view_background).applyFlatStyle()
            }
            return helper
        }
    }

    override fun onDestroyView() {
        // Detaches the adapter, an inner class bound to this fragment, before the view hierarchy
        // is torn down.
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    /**
     * Large screen in landscape gives 2 columns; a large screen in portrait or any phone gives 1.
     * The cast assumes the layout declares a GridLayoutManager.
     */
    fun updateSpanCount() {
        (binding.recyclerView.layoutManager as GridLayoutManager).spanCount =
            if (ActivityUtil.isLargeScreen(this) && ActivityUtil.isLandscape(this)) 2 else 1
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // The navigation icon is set only when this screen was opened from the my-devices
        // fragment.
        if (preFragment is JTBTMyDevicesSupportFragment) {
            binding.toolbar.navigationIcon = ActivityUtil.getDrawableCompat(this, R.drawable.ic_toolbar_navigation)
        }
        ProductAdapter().apply {
            onItemClickListener = this@SelectProductFragment
            bindToRecyclerView(binding.recyclerView)
        }
        updateSpanCount()
        // Must come before any click, since connectDevice uses the activity model set here.
        viewModel.bindActivityModel(this)
        viewModel.state.observe(this) { handleState(it) }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null item at that position ends the click without a connection attempt.
        val item = adapter.getItem(position) as JTBleDevice? ?: return
        val context = requireContext()
        viewModel.connectDevice(context, item)
    }

    /**
     * Each posted state starts a new fragment, so a repeated tap starts the target screen again.
     */
    private fun handleState(state: BtDeviceViewModel.ConnectState) {
        when (state) {
            is BtDeviceViewModel.ConnectState.ShowFragment -> start(state.fragment)
        }
    }
}
