/*
 * Holds one on/off flag that is fixed at construction.
 */
package app.params;

public final class FeatureFlag {

    public final boolean enabled;

    public FeatureFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean getEnabled() {
        return enabled;
    }
}
