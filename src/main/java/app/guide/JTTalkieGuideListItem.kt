package app.guide

/**
 * 指引进界面的item
 */
data class GuideItem(
    val id: Int,
    val imageResId: Int,
    val titleResId: Int,
    val descResId: Int,
    val guideUrlResId: Int ,
    val permissionItems: List<GuidePermissionItem>? = null,
)
