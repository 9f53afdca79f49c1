/*
 * Holds one benefits section: its title resource, optional title color and background resources
 * that default to -1, and its mutable benefit list.
 */
package app.vip

data class VipBenefitGroupInfo(
  val titleResId: Int,
  val titleColorResId: Int = -1,
  val backgroundRes: Int = -1,
  val benefitDetailInfoList: MutableList<VipBenefitInfo>
) {
  // The section's parts under the names that the benefits screen reads.
  val title: Int get() = titleResId
  val backgroundResId: Int get() = backgroundRes
  val benefitList: MutableList<VipBenefitInfo> get() = benefitDetailInfoList

  override fun toString(): String {
    // The output uses the JTVipBenefitGroupInfo label and short field names, not this class's
    // property names.
    return "JTVipBenefitGroupInfo(titleResId=" + titleResId + ", titleColorResId=" + titleColorResId + ", bgResId=" + backgroundRes + ", detailList=" + benefitDetailInfoList + ")"
  }
}
