/*
 * Adds a config property on Firebase that returns the default FirebaseApp, computed on every read.
 */
package app.config4

import com.google.firebase.Firebase as AdsSdk
import com.google.firebase.FirebaseApp as AdsSdkInit

val AdsSdk.config: AdsSdkInit
    get() = AdsSdkInit.getInstance()
