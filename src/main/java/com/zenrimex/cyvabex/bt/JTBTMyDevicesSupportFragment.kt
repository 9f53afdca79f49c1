package com.zenrimex.cyvabex.bt

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.ViewBindingDelegate
import app.bluetooth.SelectProductFragment
import app.bluetooth.deviceIcon
import app.dialog2.ConfirmDialog
import app.lifecycle.LifecycleEvent
import app.util2.MessageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.R
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.profile.JTProfileManager
import databinding.FragmentSupportBtMyDevicesBinding

/**
 * The user's Bluetooth devices. A tap connects to the device through [BtDeviceListViewModel]; a
 * long press offers to remove it; "add" opens the product list.
 */
class JTBTMyDevicesSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_bt_my_devices),
    BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemLongClickListener {
    private val binding: FragmentSupportBtMyDevicesBinding by ViewBindingDelegate()
    private val viewModel: BtDeviceListViewModel by viewModels()
    private val adapter = DeviceAdapter()

    override fun getClassName(): String = "JTBTMyDevicesSupportFragment"
    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar
    override fun getSupportHideSoftInput(): Boolean = false
    override fun getTrackFrom(): String = "bluetoothDevices"

    private class DeviceAdapter : BaseQuickAdapter<JTBleDevice, BaseViewHolder>(R.layout.item_bt_select_product, mutableListOf()) {
        override fun convert(helper: BaseViewHolder, item: JTBleDevice) {
            helper.setImageResource(R.id.iv_product, item.deviceIcon())
                .setText(R.id.tv_name, item.name)
        }
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        binding.toolbar.setTitle(R.string.bt_my_devices)
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter.onItemClickListener = this
        adapter.onItemLongClickListener = this
        adapter.bindToRecyclerView(binding.recyclerView)
        binding.tvAdd.setText(R.string.bt_add_device)
        binding.tvAdd.setOnClickListener { start(SelectProductFragment()) }

        // Must precede any item click, since connectDevice reads the activity model.
        viewModel.bindActivity(this)
        // The stored list shows at once; the server's list replaces it through the profile events.
        showDevices(JTProfileManager.getInstance().getBleDevices())
        viewModel.deviceListLiveData.observe(viewLifecycleOwner) { showDevices(it) }
        viewModel.stateLiveData.observe(viewLifecycleOwner) { handleState(it) }
    }

    override fun onDestroyView() {
        viewModel.unregisterEvents()
        binding.recyclerView.adapter = null
        super.onDestroyView()
    }

    private fun showDevices(devices: List<JTBleDevice>?) {
        adapter.setNewData(devices.orEmpty().toMutableList())
    }

    private fun handleState(state: BtDeviceListViewModel.BtConnectState) {
        when (state) {
            is BtDeviceListViewModel.BtConnectState.ShowFragment -> start(state.fragment)
            is BtDeviceListViewModel.BtConnectState.NotSupportError -> MessageUtils.showErrorMessage(R.string.bt_not_supported)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val device = adapter.getItem(position) as JTBleDevice? ?: return
        viewModel.connectDevice(requireContext(), device)
    }

    /** Asks first; the device leaves the list once the server removed it. */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val device = adapter.getItem(position) as JTBleDevice? ?: return true
        ConfirmDialog.Builder(this)
            .setMessage(getString(R.string.bt_delete_device, device.name))
            .setConfirmText(getString(R.string.delete))
            .setCancelText(getString(R.string.cancel))
            .build()
            .observe()
            .filter { it }
            .flatMap { viewModel.deleteDevice(device) }
            .filter { !it }
            .doOnNext { MessageUtils.showErrorMessage(R.string.request_failed) }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
        return true
    }
}
