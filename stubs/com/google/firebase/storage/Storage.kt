/*
 * Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), a cloud-storage service that
 * is not rebuilt here.  Kotlin access: Firebase.storage(url) and storageMetadata { }.
 */
@file:JvmName("StorageKt")

package com.google.firebase.storage

import com.google.firebase.Firebase

fun Firebase.storage(url: String): FirebaseStorage = FirebaseStorage.getInstance(url)

fun storageMetadata(init: StorageMetadata.Builder.() -> Unit): StorageMetadata {
    val builder = StorageMetadata.Builder()
    builder.init()
    return builder.build()
}
