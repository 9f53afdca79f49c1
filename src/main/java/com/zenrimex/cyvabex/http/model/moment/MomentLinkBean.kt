/*
 * Holds a url and optional title; Gson fills iconUrl from the JSON key "preview".
 */
package com.zenrimex.cyvabex.http.model.moment

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

@Keep
data class MomentLinkBean(
    val url: String,
    val title: String?,
    @field:JsonName("preview")
    val iconUrl: String?
)
