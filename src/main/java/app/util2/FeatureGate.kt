package app.util2

/**
 * The family-group features (group sync at start) run only in the family product.
 */
object FeatureGate {
    @JvmStatic
    fun isEnabled(): Boolean = StoreChannel.isFamilyMode()
}
