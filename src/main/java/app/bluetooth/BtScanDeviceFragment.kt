/*
 * Drives a Bluetooth device scan through BluetoothScanViewModel and renders its progress. On view
 * creation it registers the view model's launcher with this fragment, shows the device's icon,
 * wires the action button to start a scan and observes the view model's state. onDestroyView
 * unregisters that launcher before the view is torn down. While scanning, the action button is
 * hidden; on failure it is shown as a retry button; on success control passes to
 * BluetoothDeviceFragment through startWithPop.
 */
package app.bluetooth

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import app.R
import app.binding2.ViewBindingDelegate
import app.databinding.BtScanDeviceBinding
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.bt.BluetoothDeviceFragment

class BtScanDeviceFragment : BaseLayoutFragment2(R.layout.bt_scan_device) {

    private val viewModel by viewModels<BluetoothScanViewModel>()

    private val binding: BtScanDeviceBinding by ViewBindingDelegate()

    override fun getClassName(): String = "JTBTScanDeviceSupportFragment"
    override fun getTrackFrom(): String = ""
    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar
    override fun getSupportHideSoftInput(): Boolean = false


    // region life cycle

    override fun onDestroyView() {
        // Pairs with registerLauncher in onViewCreatedSupport, so each view creation registers
        // once and each teardown releases it before the superclass runs.
        viewModel.unregisterLauncher()
        super.onDestroyView()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        viewModel.registerLauncher(this)

        // Init view
        binding.ivDevice.setImageResource(viewModel.device.deviceIcon())
        // The same listener serves the first scan and every retry, because ScanFailure relabels
        // this button with the retry text and makes it visible again.
        binding.tvAction.setOnClickListener { clickedView: View -> this.onConnectClick(clickedView) }

        // Init view model
        viewModel.state.observe(this) { state: BluetoothScanViewModel.ScanState ->
            this.renderState(state)
        }
    }

    // endregion

    // region click

    private fun onConnectClick(view: View) {
        viewModel.startScan(requireContext())
    }

    // endregion

    // region layout

    private fun renderState(state: BluetoothScanViewModel.ScanState) {
        when (state) {
            is BluetoothScanViewModel.ScanState.Scanning -> {
                binding.tvStatus.setText(R.string.bt_scan)
                // Clears a failure subtitle left by an earlier attempt, so a retry shows only the
                // scanning status.
                binding.tvSubtitle.text = null
                // Kept hidden while scanning, so this button cannot start a second scan until a
                // failure shows it again.
                binding.tvAction.visibility = View.GONE
            }
            is BluetoothScanViewModel.ScanState.ScanOk -> {
                startWithPop(BluetoothDeviceFragment())
            }
            is BluetoothScanViewModel.ScanState.ScanFailure -> {
                binding.tvStatus.setText(R.string.bt_scan_failure_title)
                binding.tvSubtitle.setText(R.string.bt_scan_failure_subtitle)
                binding.tvAction.setText(R.string.retry)
                binding.tvAction.visibility = View.VISIBLE
            }
        }
    }

    // endregion
}
