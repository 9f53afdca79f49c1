package com.zenrimex.cyvabex.calllog

import com.google.gson.annotations.SerializedName

/**
 * A message as one entry of a forwarded chat history ("chatList"), in the keys that parseMessages
 * reads back: photos, movies, locations, links, name cards and nested histories go as info
 * messages with their content, every other type as a text message.
 */
class CallLogBean(log: CallLog) {

  @Transient
  private val isInfo: Boolean = log.type in INFO_TYPES

  @SerializedName("MtcImSenderUidKey")
  val senderUid: String? = log.senderUid

  @SerializedName("MtcImDisplayNameKey")
  val displayName: String? = log.senderName

  @SerializedName("MtcImTimeKey")
  val time: Long = log.timestamp

  @SerializedName("MtcImLabelKey")
  val label: String? = log.uid

  @SerializedName("MtcImUserDataKey")
  val userData: String? = log.userData

  @SerializedName("MtcImMsgTypeKey")
  val msgType: String = if (isInfo) "IM_MSG_INFO" else "IM_MSG_TEXT"

  @SerializedName("MtcImTextKey")
  val text: String? = if (isInfo) null else log.content

  @SerializedName("MtcImInfoTypeKey")
  val infoType: String? = if (isInfo) log.type else null

  @SerializedName("MtcImInfoContentKey")
  val infoContent: String? = if (isInfo) log.content else null

  @SerializedName("parentalControl")
  val parentalControl: Int = log.parentalControl

  private companion object {
    val INFO_TYPES = setOf("Location", "Photo", "Movie", "Link", "NameCard", "ChatHistory")
  }
}
