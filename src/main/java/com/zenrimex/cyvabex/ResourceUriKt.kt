@file:JvmName("ResourceUriKt")

package com.zenrimex.cyvabex

import android.content.Context

fun String.isAndroidResourceUri() = this.startsWith("android.resource", true)

fun String.toAndroidResourceUri(context: Context): String {
    return "android.resource://${getPackageName(context)}/raw/$this"
}
