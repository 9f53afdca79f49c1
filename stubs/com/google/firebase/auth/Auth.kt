/*
 * Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not
 * rebuilt here.  Kotlin access: Firebase.auth.
 */
@file:JvmName("AuthKt")

package com.google.firebase.auth

import com.google.firebase.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
