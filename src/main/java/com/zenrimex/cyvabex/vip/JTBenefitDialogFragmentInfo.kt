package com.zenrimex.cyvabex.vip

import android.os.Parcel
import android.os.Parcelable
import app.vip.PlanGroup
import json.JsonParser

/**
 * What the benefit detail dialog pages through: every benefit of one plan, opened at the one that
 * was tapped, with the plan's button colours. It travels in the dialog's arguments as its JSON.
 */
class JTBenefitDialogFragmentInfo(
    val vipType: String,
    val btnTextColorRes: Int,
    val btnBackgroundRes: Int,
    val benefits: List<JTVipBenefitDetailDialogInfo>,
    val selectedIndex: Int,
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(JsonParser.toJson(this))
    }

    companion object CREATOR : Parcelable.Creator<JTBenefitDialogFragmentInfo> {
        override fun createFromParcel(source: Parcel): JTBenefitDialogFragmentInfo =
            JsonParser.fromJson(source.readString(), JTBenefitDialogFragmentInfo::class.java)

        override fun newArray(size: Int): Array<JTBenefitDialogFragmentInfo?> = arrayOfNulls(size)

        /** The plan's benefits in the order the plan lists them, opened at [selected]. */
        fun create(plan: PlanGroup, selected: JTVipBenefitDetailDialogInfo): JTBenefitDialogFragmentInfo {
            val benefits = plan.benefitGroups.flatMap { group -> group.benefitDetailInfoList.map { it.detailInfo } }
            return JTBenefitDialogFragmentInfo(
                plan.type,
                plan.titleColorResId,
                plan.benefitsBgResId.takeIf { it != -1 } ?: plan.bgResId,
                benefits,
                benefits.indexOf(selected).coerceAtLeast(0),
            )
        }
    }
}
