package app.util2

/**
 * The region that getRegionInfo settles on: its ISO code, its country name and the value paired
 * with it in the country table (its dial code).
 */
data class RegionInfo(
    val regionCode: String,
    val regionName: String,
    val regionPairedValue: String,
) {
    /** The same values under the names that the phone number screens read. */
    val countryIso: String get() = regionCode
    val countryName: String get() = regionName
    val countryCode: String get() = regionPairedValue
}
