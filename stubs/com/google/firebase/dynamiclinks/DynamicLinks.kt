/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase.dynamiclinks), a retired link service that
 * is not rebuilt here. Kotlin access: Firebase.dynamicLinks.
 */
@file:JvmName("DynamicLinksKt")

package com.google.firebase.dynamiclinks

import com.google.firebase.Firebase

val Firebase.dynamicLinks: FirebaseDynamicLinks
    get() = FirebaseDynamicLinks.getInstance()
