package app.bluetooth;

import android.companion.BluetoothLeDeviceFilter;

/**
 * Static factory for BluetoothLeDeviceFilter.Builder.
 */
public abstract class BleFilterBuilders {
  /**
   * @return A new BluetoothLeDeviceFilter.Builder.
   */
  public static BluetoothLeDeviceFilter.Builder newBuilder() {
    // Each call returns a new builder; no state is shared between callers.
    return new BluetoothLeDeviceFilter.Builder();
  }
}
