package app.bluetooth;

import android.companion.AssociationRequest;

/**
 * Static factory for AssociationRequest.Builder.
 */
public abstract class AssociationRequestBuilders {

  /**
   * @return a new AssociationRequest.Builder
   */
  public static AssociationRequest.Builder newBuilder() {
    // Each call returns a new builder; no state is shared between callers.
    return new AssociationRequest.Builder();
  }
}
