/*
 * Robolectric tests of PlayBillingManager against StandInStore, which every test resets and then
 * seeds with products and purchases. Each manager call takes a LifecycleOwner and answers through
 * a callback. The helpers idle the main looper before reading the answer, so callbacks posted to
 * the main thread have run. The tests cover product queries that fail whole on any missing id,
 * subscription pricing, launching the flow, finding, acknowledging and consuming purchases, and
 * the lack of any answer for a destroyed owner.
 */
package app.billing

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import billing.BillingStatus
import billing.ProductInfo
import billing.ProductType
import billing.PurchaseInfo
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlayBillingManagerTest {

    /**
     * A lifecycle driven by hand: setUp puts it at RESUMED, and one test moves it to DESTROYED to
     * check that answers are dropped.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }
    private lateinit var manager: PlayBillingManager
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Reset both before and after each test, so products and purchases added in one test never
        // reach the next.
        StandInStore.reset()
        owner.registry.currentState = Lifecycle.State.RESUMED
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        manager = PlayBillingManager(activity.applicationContext)
    }

    @After
    fun tearDown() = StandInStore.reset()

    /**
     * Runs every task queued on the main looper, which is where the manager's callbacks arrive.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(productId: String): BillingStatus? {
        // Stays null if the callback has not run by the time the looper is idle.
        var status: BillingStatus? = null
        manager.launchBillingFlow2(activity, productId, mapOf("accountId" to "u1"), owner) { code, _ -> status = code }
        idle()
        return status
    }

    private fun query(type: ProductType, vararg ids: String): Map<String, ProductInfo>? {
        // Starts as an empty map rather than null, so a null result means the callback really
        // delivered null, not that it never ran.
        var result: Map<String, ProductInfo>? = mapOf()
        manager.queryProductDetails(type, ids.toList(), owner) { result = it }
        idle()
        return result
    }

    private fun purchases(type: ProductType?): Map<String, PurchaseInfo>? {
        var result: Map<String, PurchaseInfo>? = mapOf()
        manager.queryPurchase(type, owner) { result = it }
        idle()
        return result
    }

    /**
     * 990000 micros is 0.99 in the price currency, since micros are millionths of a unit.
     */
    private fun inapp(id: String) = ProductDetails(
        """{"productId":"$id","type":"inapp","oneTimePurchaseOfferDetails":
           {"formattedPrice":"$0.99","priceAmountMicros":990000,"priceCurrencyCode":"USD"}}""")

    /**
     * orderId is GPA. followed by the token, so tok1 yields the GPA.tok1 that the purchase test
     * checks.
     */
    private fun purchase(id: String, token: String) = Purchase(
        """{"productId":"$id","orderId":"GPA.$token","purchaseToken":"$token","purchaseTime":1000,
           "obfuscatedAccountId":"u1"}""", "sig")

    @Test
    fun unpaidStoreSellsNothingAndNoFlowCompletes() {
        // Nothing on sale: the query fails whole and the launch reports the missing details.
        assertNull(query(ProductType.Inapp, "coins"))
        // The launch finds no product details for the id and reports that, rather than opening any
        // flow.
        assertEquals(BillingStatus.NoValidProductDetail, launch("coins"))

        // On sale, the details are read; the flow itself still cannot be paid here.
        StandInStore.addProduct(inapp("coins"))
        val info = query(ProductType.Inapp, "coins")!!["coins"]!!
        assertEquals(990000L, info.amountMicros)
        assertEquals("USD", info.currencyCode)
        // Once details exist, the launch gets past the lookup but still ends as Unavailable.
        assertEquals(BillingStatus.Unavailable, launch("coins"))
    }

    @Test
    fun aQueryMissingOneOfItsProductsFailsWhole() {
        StandInStore.addProduct(inapp("coins"))
        // A query with an id the store lacks returns null for the whole request, not the products
        // it did find.
        assertNull(query(ProductType.Inapp, "coins", "gems"))
        // A product asked for under the other type is not found either.
        assertNull(query(ProductType.Subs, "coins"))
    }

    @Test
    fun subscriptionPriceIsTheRecurringPhaseWithOfferAndTrialBeside() {
        // In the billing library, recurrenceMode 1 is INFINITE_RECURRING and 2 is
        // FINITE_RECURRING. So the 29.99 phase becomes amountMicros, the paid finite 9.99 phase
        // becomes offerAmountMicros, and the zero-priced phase sets freeTrial.
        StandInStore.addProduct(ProductDetails(
            """{"productId":"vip_year","type":"subs","subscriptionOfferDetails":[{"offerIdToken":"t",
               "pricingPhases":[
                 {"formattedPrice":"Free","priceAmountMicros":0,"priceCurrencyCode":"USD","recurrenceMode":2},
                 {"formattedPrice":"$9.99","priceAmountMicros":9990000,"priceCurrencyCode":"USD","recurrenceMode":2},
                 {"formattedPrice":"$29.99","priceAmountMicros":29990000,"priceCurrencyCode":"USD","recurrenceMode":1}]}]}"""))
        // Its only phase is finite (mode 2), so it has no base price.
        StandInStore.addProduct(ProductDetails(
            """{"productId":"vip_month","type":"subs","subscriptionOfferDetails":[{"offerIdToken":"t",
               "pricingPhases":[{"formattedPrice":"$1","priceAmountMicros":1000000,"recurrenceMode":2}]}]}"""))

        val year = query(ProductType.Subs, "vip_year")!!["vip_year"]!!
        assertEquals(ProductType.Subs, year.productType)
        assertEquals(29990000L, year.amountMicros)
        assertEquals(9990000L, year.offerAmountMicros)
        assertTrue(year.freeTrial)
        // With no infinitely recurring phase there is no base price, so the product is not offered.
        assertNull(query(ProductType.Subs, "vip_month"))
    }

    @Test
    fun aStorePurchaseIsFoundAcknowledgedAndConsumed() {
        // Purchases are completed under their store types. The idle() below lets the purchase
        // updates reach the manager.
        StandInStore.completePurchase("inapp", purchase("coins", "tok1"))
        StandInStore.completePurchase("subs", purchase("vip_year", "tok2"))
        idle()

        // A null type asks for purchases of both types, so the in-app and subscription ids come
        // back together.
        val all = purchases(null)!!
        assertEquals(setOf("coins", "vip_year"), all.keys)
        val coins = purchases(ProductType.Inapp)!!["coins"]!!
        assertEquals("GPA.tok1", coins.orderId)
        assertEquals("u1", coins.accountId)
        // A freshly completed purchase has not yet been acknowledged.
        assertFalse(coins.acknowledged)

        var acknowledged: Boolean? = null
        manager.acknowledgePurchase(coins, owner) { acknowledged = it }
        idle()
        assertEquals(true, acknowledged)
        assertTrue(purchases(ProductType.Inapp)!!["coins"]!!.acknowledged)

        var consumed: Boolean? = null
        manager.consumePurchase(coins, owner) { consumed = it }
        idle()
        assertEquals(true, consumed)
        // With no in-app purchase left, the answer is null rather than an empty map.
        assertNull(purchases(ProductType.Inapp))
        // Consuming it again fails: the store no longer holds it.
        manager.consumePurchase(coins, owner) { consumed = it }
        idle()
        assertEquals(false, consumed)
    }

    @Test
    fun aDestroyedOwnerGetsNoAnswer() {
        StandInStore.addProduct(inapp("coins"))
        var called = false
        manager.queryProductDetails(ProductType.Inapp, listOf("coins"), owner) { called = true }
        // The owner is destroyed before the looper runs, so the queued answer finds it DESTROYED
        // and is never delivered.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        idle()
        assertFalse(called)
    }
}
