/*
 * Exposes the Billing singleton as a property of Application2, and each read calls getInstance.
 */
package app.config2

import app.Application2
import app.billing.Billing

val Application2.billing: Billing get() = Billing.getInstance()
