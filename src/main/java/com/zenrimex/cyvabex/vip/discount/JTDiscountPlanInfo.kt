package com.zenrimex.cyvabex.vip.discount

import android.os.Parcel
import android.os.Parcelable
import json.JsonParser

/**
 * A discount offer as the server's message link describes it, in JSON: its texts and pictures, the
 * discounted products, and when the offer ends ([endTime], in seconds). The countdown shows only in
 * the last [timingDays] days. It travels between screens as its JSON.
 */
class JTDiscountPlanInfo(
    val activityId: String? = null,
    val title: String? = null,
    val titleColors: List<String>? = null,
    val titleImageUrl: String? = null,
    val imageUrl: String? = null,
    val isShowClose: Boolean = true,
    val btnText: String = "",
    val endTime: Long? = null,
    val timingDays: Int? = null,
    val productInfos: List<JTDiscountPlanProductInfo> = emptyList(),
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(JsonParser.toJson(this))
    }

    companion object CREATOR : Parcelable.Creator<JTDiscountPlanInfo> {
        override fun createFromParcel(source: Parcel): JTDiscountPlanInfo =
            JsonParser.fromJson(source.readString(), JTDiscountPlanInfo::class.java)

        override fun newArray(size: Int): Array<JTDiscountPlanInfo?> = arrayOfNulls(size)
    }
}
