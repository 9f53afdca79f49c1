/*
 * Carries one banner's background, image, title and description either as resource ids or as
 * strings and a URL. The four-int constructor leaves the strings null, and the four-string
 * constructor sets each id to -1.
 */
package app.vip

/**
 * Banner信息
 *
 */
data class JTVipBenefitBannerInfo(
    val bgColorResId: Int,
    val imgResId: Int,
    val titleResId: Int,
    val descriptionResId: Int,
    val bgColorStr: String?,
    val imgUrl: String?,
    val titleStr: String?,
    val descriptionStr: String?,
) {

    constructor(
        bgColorResId: Int,
        imgResId: Int,
        titleResId: Int,
        descriptionResId: Int,
    ) : this(
        bgColorResId,
        imgResId,
        titleResId,
        descriptionResId,
        null,
        null,
        null,
        null
    )

    constructor(
        bgColorStr: String,
        imgUrl: String,
        titleStr: String,
        descriptionStr: String,
    ) : this(
        -1,
        -1,
        -1,
        -1,
        bgColorStr,
        imgUrl,
        titleStr,
        descriptionStr
    )

}
