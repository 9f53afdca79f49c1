package com.zenrimex.cyvabex.vip

import android.os.Parcel
import android.os.Parcelable
import json.JsonParser

/**
 * What the detail page of one VIP benefit shows: its picture or video, title and text, an optional
 * action button, and a page about it ([topic], a web address). [type] tells the benefit apart.
 * It travels in the detail dialog's arguments as its JSON.
 */
class JTVipBenefitDetailDialogInfo(
    val type: Int,
    val imageRes: Int,
    val title: Int,
    val detail: Int,
    val showAction: Boolean = false,
    val actionIconRes: Int = 0,
    val actionText: Int = 0,
    val tintActionIcon: Boolean = false,
    val videoUrl: String? = null,
    val videoCover: Int = 0,
    topic: String? = null,
) : Parcelable {

    val detailUrl: String? = topic

    /** [type] and [showAction] under the names the benefits screen reads. */
    val benefitType: Int get() = type

    val isActionable: Boolean get() = showAction

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(JsonParser.toJson(this))
    }

    companion object CREATOR : Parcelable.Creator<JTVipBenefitDetailDialogInfo> {
        override fun createFromParcel(source: Parcel): JTVipBenefitDetailDialogInfo =
            JsonParser.fromJson(source.readString(), JTVipBenefitDetailDialogInfo::class.java)

        override fun newArray(size: Int): Array<JTVipBenefitDetailDialogInfo?> = arrayOfNulls(size)
    }
}
