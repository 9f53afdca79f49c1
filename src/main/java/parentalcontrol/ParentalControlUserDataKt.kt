@file:JvmName("ParentalControlUserDataKt")

package parentalcontrol

import android.content.Context

import com.zenrimex.cyvabex.im.sensitivity.JTIMParentalControlUserDataBean

import java.util.Locale

import app.res.StringIds

fun JTIMParentalControlUserDataBean.isChatHistory(): Boolean {
    // Exact, case-sensitive match; any other spelling counts as media.
    return type == "ChatHistory"
}

fun JTIMParentalControlUserDataBean.hasReceiverUid(): Boolean {
    // Null and empty both count as no receiver, which reads as received.
    return !receiverUid.isNullOrEmpty()
}

fun JTIMParentalControlUserDataBean.isVideo(): Boolean {
    // Both "video" and "Movie" map to video; anything else, including null, becomes photo.
    return type == "video" || type == "Movie"
}

fun JTIMParentalControlUserDataBean.getActionTextRes() = if (isChatHistory()) {
    if (hasReceiverUid()) StringIds.chat_history_sent else StringIds.chat_history_received
} else {
    if (hasReceiverUid()) StringIds.media_sent else StringIds.media_received
}

fun JTIMParentalControlUserDataBean.getActionText(context: Context): String {
    val type = if (isChatHistory()) {
        StringIds.chat_history
    } else if (this.isVideo()) {
        StringIds.video
    } else {
        StringIds.photo
    }
    // Lowercasing follows the device locale, so results differ by language.
    return context.getString(type)
        .lowercase(Locale.getDefault())
}

fun JTIMParentalControlUserDataBean.getDirection(): String {
    return if (hasReceiverUid()) "send" else "receive"
}

fun JTIMParentalControlUserDataBean.getTypeName(): String {
    if (isChatHistory()) {
        return "chatHistory"
    } else if (this.isVideo()) {
        return "video"
    }
    return "photo"
}
