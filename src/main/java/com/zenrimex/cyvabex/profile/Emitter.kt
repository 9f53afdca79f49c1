@file:JvmName("Emitter")

package com.zenrimex.cyvabex.profile

/**
 * What a local profile change (JTProfileManager.LocalChangeEvent, one changed key a post) means to
 * the screens that listen for it.
 */

/** The avatar thumbnail was set or removed; hdAvatarUrl is checked beside it by the callers. */
val JTProfileManager.LocalChangeEvent.hasAvatarUpdateOrDelete: Boolean
    get() = payload.has("thumbnailUrl")

fun shouldRefreshAvatar(event: JTProfileManager.LocalChangeEvent): Boolean = event.hasAvatarUpdateOrDelete

/** A membership due time changed, so the membership may have started or ended. */
fun isProfileUpdated(event: JTProfileManager.LocalChangeEvent): Boolean =
    VIP_DUE_KEYS.any { event.payload.has(it) }

private val VIP_DUE_KEYS = listOf("premiumDue", "plusDue", "kidsVipDue", "familyDue", "myFamilyDue", "educationDue")

/** isProfileUpdated in the property form that the me tab reads. */
val JTProfileManager.LocalChangeEvent.isVipChanged: Boolean
    get() = isProfileUpdated(this)

/** The changed keys under the name that the wallet screen reads. */
val JTProfileManager.LocalChangeEvent.changes: org.json.JSONObject
    get() = payload
