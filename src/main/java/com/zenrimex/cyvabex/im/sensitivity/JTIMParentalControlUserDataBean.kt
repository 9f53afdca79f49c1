/*
 * Holds the payload for a sensitivity or parental-control event about a chat item, with one
 * factory per case. The sender and receiver factories fill only their side's uid and name, and the
 * chat-history ones leave the media fields at their defaults. The create factory builds a
 * friend-control record from a Person. Two helpers classify an (infoType, type) pair and map a
 * type to its display name.
 */
package com.zenrimex.cyvabex.im.sensitivity

import androidx.annotation.Keep
import com.zenrimex.cyvabex.model.Person

@Keep
data class JTIMParentalControlUserDataBean(
    val infoType: String,
    val senderUid: String? = null,
    val senderName: String? = null,
    val receiverUid: String? = null,
    val receiverName: String? = null,
    val type: String,
    val encryptedUrl: String? = null,
    val fileUrl: String? = null,
    val movieTime: String? = null,
    val duration: Long = 0L,
    val imdnId: String = "",
    val logId: Int = -1,
    var allowed: String? = null,
    val from: String? = null,
    val groupName: String? = null,
    val friend: JTFriendBean? = null
) {
    companion object {
        const val KEY_INFO_TYPE = "infoType"
        const val KEY_TYPE = "type"
        const val KEY_IMDNID = "imdnId"
        const val KEY_ALLOWED = "allowed"
        const val KEY_FRIEND = "friend"
        const val KEY_UID = "uid"
        const val KEY_URI = "uri"
        const val KEY_NICK_NAME = "nickName"
        const val KEY_FROM = "from"
        const val KEY_GROUP_NAME = "groupName"


        const val TYPE_IMAGE = "image"
        const val TYPE_VIDEO = "video"

        fun createSenderMedia(
            senderUid: String,
            senderName: String,
            type: String,
            encryptedUrl: String?,
            fileUrl: String?,
            movieTime: String?,
            duration: Long,
            imdnId: String,
            logId: Int
        ) = JTIMParentalControlUserDataBean(
            infoType = "SensitivityControl",
            senderUid = senderUid,
            senderName = senderName,
            type = type,
            encryptedUrl = encryptedUrl,
            fileUrl = fileUrl,
            movieTime = movieTime,
            duration = duration,
            imdnId = imdnId,
            logId = logId
        )

        fun createSenderChatHistory(
            senderUid: String,
            senderName: String,
            imdnId: String,
            logId: Int
        ) = JTIMParentalControlUserDataBean(
            infoType = "SensitivityControl",
            senderUid = senderUid,
            senderName = senderName,
            type = "ChatHistory",
            imdnId = imdnId,
            logId = logId
        )

        fun createReceiverMedia(
            receiverUid: String,
            receiverName: String,
            type: String,
            encryptedUrl: String?,
            fileUrl: String?,
            movieTime: String?,
            duration: Long,
            imdnId: String,
            logId: Int
        ) = JTIMParentalControlUserDataBean(
            infoType = "SensitivityControl",
            receiverUid = receiverUid,
            receiverName = receiverName,
            type = type,
            encryptedUrl = encryptedUrl,
            fileUrl = fileUrl,
            movieTime = movieTime,
            duration = duration,
            imdnId = imdnId,
            logId = logId
        )

        fun createReceiverChatHistory(
            receiverUid: String,
            receiverName: String,
            imdnId: String,
            logId: Int
        ) = JTIMParentalControlUserDataBean(
            infoType = "SensitivityControl",
            receiverUid = receiverUid,
            receiverName = receiverName,
            type = "ChatHistory",
            imdnId = imdnId,
            logId = logId
        )

        fun create(
            person: Person
        ) = JTIMParentalControlUserDataBean(
            infoType = "SensitivityControl",
            type = "kidsFriendControl",
            from = person.userInfo["arg_from"] as String?,
            groupName = person.userInfo["arg_group_name"] as String?,
            friend = JTFriendBean(
                uid = person.uid,
                uri = person.uri,
                nickName = person.groupName ?: person.displayName
            )
        )

        /**
         * Returns true only for known pairs, and any other infoType gives false. For example,
         * ("Sensitivity", "video") is true, ("Sensitivity", "Movie") is false, and
         * ("SensitivityControl", "Movie") is true.
         */
        fun isSensitiveType(infoType: String, type: String): Boolean {
            return if (infoType == "Sensitivity") {
                type == TYPE_VIDEO || type == TYPE_IMAGE
            } else infoType == "SensitivityControl" && (type == "Movie"
                    || type == "Photo"
                    || type == "ChatHistory"
                    || type == "kidsFriendControl"
                    || type == "kidsParentControl")
        }

        /**
         * Merges the two vocabularies: "Movie" and "video" become "video", and "Photo" and "image"
         * become "photo". "ChatHistory" becomes "chatHistory", and anything else, such as
         * "kidsFriendControl", is returned unchanged.
         */
        fun toDisplayType(type: String): String {
            return when (type) {
                "Movie", TYPE_VIDEO -> TYPE_VIDEO
                "Photo", TYPE_IMAGE -> "photo"
                "ChatHistory" -> "chatHistory"
                else -> type
            }
        }
    }
}
