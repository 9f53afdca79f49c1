package app.util2

/**
 * A region as getRegionInfo finds it: the ISO country code, the country's display name and its
 * calling code (empty when unknown).
 */
data class RegionInfo(
    val regionCode: String,
    val regionName: String,
    val regionPairedValue: String,
) {
    /** The names that the phone-number screens read. */
    val countryIso: String get() = regionCode
    val countryName: String get() = regionName
    val countryCode: String get() = regionPairedValue
}
