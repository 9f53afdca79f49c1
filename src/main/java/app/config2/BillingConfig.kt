/*
 * Adds a Firebase extension property returning the default Dynamic Links instance.
 */
package app.config2

import com.google.firebase.Firebase as Application2
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks as Billing

/**
 * Each read calls getInstance(); nothing is stored here.
 */
val Application2.billing: Billing get() = Billing.getInstance()
