package app.bluetooth;

import android.companion.CompanionDeviceManager.Callback;

/**
 * Static helper for CompanionDeviceManager.Callback.
 */
public abstract class CompanionCallbacks {

  /** Returns the given object cast to a CompanionDeviceManager.Callback. */
  public static Callback asCallback(Object o) {
    // Throws ClassCastException if o is not a Callback; null passes through.
    return (Callback) o;
  }

}
