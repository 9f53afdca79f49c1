/*
 * Holds a moment notification as Gson reads it: its type, the user it came from, the moment,
 * optional text and an id.
 */
package com.zenrimex.cyvabex.moment.bean

import androidx.annotation.Keep

import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.http.model.moment.MomentPersonBean

import com.google.gson.annotations.SerializedName

@Keep
data class MomentInfoKeyInfo(
    @SerializedName("notifyType")
    val infoType: String,
    val fromUser: MomentPersonBean,
    val moment: MomentBean,
    val content: String?,
    @SerializedName("MtcImImdnIdKey")
    val imdnId: String,
)
