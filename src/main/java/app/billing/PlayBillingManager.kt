/*
 * Wraps the Google Play BillingClient behind BillingService and turns its callbacks into one
 * completion call per request. Each public operation draws a process-wide request id and stores
 * its completion in a map under that id. It removes that entry if the LifecycleOwner is destroyed,
 * then waits in runWhenConnected until connectionState is 2 or the 30-second watchdog reports.
 * Client results are posted to the main looper, where the completion is taken out of its map
 * before it is invoked, and a missing entry means the result is dropped. Purchases need product
 * details cached by an earlier queryProductDetails call, and onPurchasesUpdated matches their
 * outcomes back to requests through pendingRequests.
 */
package app.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import billing.BillingDebug
import billing.BillingPlatform
import billing.BillingService
import billing.BillingStatus
import billing.Logger
import billing.ProductInfo
import billing.ProductType
import billing.PurchaseInfo
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

/**
 * Acts as both the client's PurchasesUpdatedListener and its setup listener, so every purchase
 * update and connection change from billingClient comes back through the overrides below.
 */
class PlayBillingManager(context: Context) : PurchasesUpdatedListener,
  BillingClientStateListener, BillingService() {

  companion object {
    /**
     * Both live in the companion, so request ids are unique across all instances in the process;
     * the counter starts at 1 and getAndIncrement wraps past Int.MAX_VALUE to negative values.
     */
    private val requestIds = RequestIds()
    private val requestCounter = AtomicInteger(1)
  }

  private class RequestIds {

    private fun nextRequestIdValue(): Int = requestCounter.getAndIncrement()

    companion object {

      // The only way to draw an id: the first three calls across any instances return 1, 2 and 3.
      fun nextRequestId(ids: RequestIds): Int = ids.nextRequestIdValue()
    }
  }

  private val billingClient: BillingClient

  init {
    val pendingPurchasesClient =
      PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
    // Passing this as listener routes all purchase results into onPurchasesUpdated, including ones
    // not started by launchBillingFlow2; pending purchases are enabled for one-time products only.
    billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases(pendingPurchasesClient).build()
  }

  /**
   * The message lambda is evaluated only when debugging is enabled, so callers can build long
   * strings at no cost when it is off.
   */
  internal fun logDebug(message: () -> String) {
    if (!BillingDebug.isEnabled()) return
    // The logger is only fetched once debugging is enabled
    val currentLogger = logger ?: BillingDebug.logger().also { logger = it }
    currentLogger.d("IAPManagerGooglePlay", message())
  }

  /**
   * Every operation goes through here before touching billingClient. The callback gets true once
   * connectionState equals 2, and false after a failed setup, a disconnect or the watchdog; when
   * the state is already 2 it runs at once on the caller's thread rather than being posted.
   */
  private fun runWhenConnected(callback: (Boolean) -> Unit) {
    val state = billingClient.connectionState
    // State 1 only queues the callback: no watchdog is armed and no connection is started, so it
    // waits for a result posted by an earlier call's setup or watchdog.
    if (state == 1) {
      connectionCallbacks.add(callback)
    } else if (state == 2) {
      callback(true)
    } else {
      // Any other state queues the callback, arms the watchdog and starts a connection; the result
      // comes back through onBillingSetupFinished or onBillingServiceDisconnected.
      connectionCallbacks.add(callback)
      // Give up waiting for the connection after 30 seconds
      mainHandler.postDelayed(timeoutWatchdog, 30000L)
      billingClient.startConnection(this@PlayBillingManager)
    }
  }

  /**
   * Run by the watchdog; it reports whatever connectionState is at that moment, true only if it
   * equals 2.
   */
  private fun setupConnection() {
    val connected = billingClient.connectionState == 2
    logWith { "setupTimeout, connected:$connected" }
    postConnectionResult(connected)
  }

  /**
   * Posted to the main looper so queued callbacks run there; a pending watchdog is cancelled first
   * so it does not report again, and the queue is cleared so each callback runs once per result.
   */
  private fun postConnectionResult(connected: Boolean) {
    mainHandler.post {
      mainHandler.removeCallbacks(timeoutWatchdog)
      connectionCallbacks.forEach { it(connected) }
      connectionCallbacks.clear()
    }
  }

  private val mainHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
  }
  /**
   * postDelayed and removeCallbacks must get the same Runnable instance, which is why it is held
   * in one lazy field.
   */
  private val timeoutWatchdog: Runnable by lazy {
    Runnable { setupConnection() }
  }
  /**
   * Each listener map is keyed by request id; an entry leaves either when its result is delivered
   * or when its LifecycleOwner is destroyed, and a missing entry makes the result be dropped.
   */
  private val queryPurchaseListeners = mutableMapOf<Int, (Map<String, PurchaseInfo>?) -> Unit>()
  private val productDetailsListeners = mutableMapOf<Int, (Map<String, ProductInfo>?) -> Unit>()
  private val purchaseListeners = mutableMapOf<Int, (BillingStatus, PurchaseInfo?) -> Unit>()
  private val consumeListeners = mutableMapOf<Int, (Boolean) -> Unit>()
  private val acknowledgeListeners = mutableMapOf<Int, (Boolean) -> Unit>()

  /**
   * Receives purchases from onPurchasesUpdated that match no pending request.
   */
  private val purchaseUpdateListeners = mutableListOf<((PurchaseInfo) -> Unit)>()

  /**
   * Filled only by queryProductDetails and read by launchBillingFlow2 and the purchase
   * conversions, so a product must be queried before it can be bought.
   */
  private val productDetailsCache = mutableMapOf<String, ProductDetails>()
  /**
   * Maps a product id to the request ids whose billing flow was launched and that still await
   * onPurchasesUpdated.
   */
  private val pendingRequests = mutableMapOf<String, MutableList<Int>>()
  private var logger: Logger? = null

  private val connectionCallbacks = mutableListOf<(Boolean) -> Unit>()

  /**
   * Maps the client's product type string: "subs" gives Subs, and every other value, such as
   * "inapp", gives Inapp.
   */
  private fun toProductType(productType: String): ProductType =
    if (productType == "subs")
      ProductType.Subs
    else
      ProductType.Inapp

  /**
   * Delivers one purchase outcome to listenerCache; when that is null the request was already
   * removed, so only the log is written.
   */
  private fun notifyPurchaseResult(
    requestId: Int,
    productId: String?,
    result: BillingResult,
    purchase: Purchase?,
    listenerCache: ((BillingStatus, PurchaseInfo?) -> Unit)?
  ) {
    logDebug {
      "launchPurchase end:" +
        "$requestId, " +
        "productId:$productId, " +
        "listenerCache:${listenerCache != null}, " +
        "result:${describe(result)}, " +
        "purchase:$purchase"
    }
    if (listenerCache == null) {
      return
    }
    // A failed result is mapped to its BillingStatus and carries no purchase.
    if (!isSuccess(result)) {
      listenerCache(toBillingStatus(result), null)
      return
    }
    // The product type comes from the cached product details; if the product was never queried,
    // toPurchaseInfo gets a null type.
    purchase?.let { rawPurchase ->
      val purchaseInfo =
        toPurchaseInfo(
            rawPurchase,
            productId?.let(productDetailsCache::get)?.productType?.let(this::toProductType)
        )
      if (purchaseInfo != null) {
        listenerCache.invoke(BillingStatus.Ok, purchaseInfo)
      } else {
        listenerCache.invoke(BillingStatus.Unknown, null)
      }
      return
    }
    // A successful result with no purchase is reported as Unknown.
    listenerCache(BillingStatus.Unknown, null)
  }

  /**
   * Matches purchase updates to launched requests, using only the first product id of each
   * purchase.
   */
  private fun dispatchPurchaseUpdate(
    purchaseList: List<Purchase>?,
    result: BillingResult
  ) {
    if (purchaseList != null) {
      purchaseList.forEach { item ->
        val productId = item.products.firstOrNull()
        productId?.let {
          var hasPending = false
          // Every request waiting on this product gets the same purchase and is removed; dropping
          // the pendingRequests entry makes a later update for the product go to
          // purchaseUpdateListeners.
          pendingRequests[productId]?.let { requestIds ->
            requestIds.forEach { requestId ->
              val listenerCache =
                purchaseListeners[requestId]
              purchaseListeners.remove(requestId)
              notifyPurchaseResult(
                  requestId,
                  productId,
                  result,
                  item,
                  listenerCache
              )
              pendingRequests.remove(productId)
            }
            hasPending = true
          }
          // A purchase that no request was waiting for goes to each update listener instead, and
          // is skipped if it cannot be converted.
          if (!hasPending) {
            purchaseUpdateListeners.forEach {
              val productDetails =
                productDetailsCache[productId]
              val purchaseInfo =
                toPurchaseInfo(
                    item,
                    productDetails?.productType?.let(this::toProductType)
                )
              if (purchaseInfo != null) {
                it(purchaseInfo)
              }
            }
          }
        }
      }
    } else {
      // A null list ends every pending request for every product with this result: a failed result
      // maps to its status, and a successful one becomes Unknown because no purchase is given.
      pendingRequests.values.flatMap { it }.forEach { requestId ->
        val listenerCache =
          purchaseListeners[requestId]
        purchaseListeners.remove(requestId)
        notifyPurchaseResult(requestId, null, result, null, listenerCache)
      }
      pendingRequests.clear()
    }
  }

  /**
   * Keys the converted purchases by product id, so for two purchases of one product the later in
   * the list wins. A failed result, an empty list or a list that converts to nothing all yield
   * null, so callers never get an empty map.
   */
  private fun dispatchQueryPurchases(
    result: BillingResult,
    purchaseList: List<Purchase>,
    listenerCache: (Map<String, PurchaseInfo>?) -> Unit,
    productType: ProductType,
    requestId: Int
  ) {
    logDebug {
      "queryPurchaseImpl end:" +
        "$requestId, " +
        "result:${describe(result)}, " +
        "purchaseList(${purchaseList.size}):${purchaseList.toTypedArray().contentToString()}"
    }
    if (isSuccess(result) && purchaseList.isNotEmpty()) {
      purchaseList
        .mapNotNull { purchase ->
          toPurchaseInfo(purchase, productType)
        }
        .associateBy { purchase -> purchase.productId }
        .let { purchaseMap ->
          listenerCache(if (purchaseMap.isNotEmpty()) purchaseMap else null)
        }
    } else {
      listenerCache(null)
    }
  }

  /**
   * Moves dispatch onto the main looper, where the listener maps are also read and changed by the
   * other results.
   */
  private fun onPurchasesResult(
    listenerCache: (Map<String, PurchaseInfo>?) -> Unit,
    productType: ProductType,
    requestId: Int,
    result: BillingResult,
    purchaseList: List<Purchase>
  ) {
    mainHandler.post {
      dispatchQueryPurchases(
          result,
          purchaseList,
          listenerCache,
          productType,
          requestId
      )
    }
  }

  private fun queryPurchasesImpl(
    requestId: Int,
    productType: ProductType,
    listenerCache: (Map<String, PurchaseInfo>?) -> Unit
  ) {
    logDebug {
      "queryPurchaseImpl start:" +
        "$requestId, " +
        "productType:$productType"
    }
    val params =
      QueryPurchasesParams.newBuilder().setProductType(toProductTypeName(productType)).build()

    billingClient.queryPurchasesAsync(params) { result, purchaseList ->
      onPurchasesResult(
          listenerCache,
          productType,
          requestId,
          result,
          purchaseList
      )
    }
  }

  /**
   * A plain pass-through to queryPurchasesImpl, used by queryPurchase for both the single-type and
   * the merged path.
   */
  private fun queryPurchasesAsync(
    requestId: Int,
    productType: ProductType,
    listenerCache: (Map<String, PurchaseInfo>?) -> Unit
  ) {
    queryPurchasesImpl(
        requestId,
        productType,
        listenerCache
    )
  }

  /**
   * Connected is taken from connectionState rather than from the result code, and the outcome
   * releases every callback queued in runWhenConnected.
   */
  override fun onBillingSetupFinished(result: BillingResult) {
    val connected = billingClient.connectionState == 2
    logDebug {
      "onBillingSetupFinished:" +
        "${describe(result)}, " +
        "connected:$connected"
    }
    postConnectionResult(connected)
  }

  override fun onBillingServiceDisconnected() {
    logDebug { "onBillingServiceDisconnected" }
    // Queued callbacks fail with false; nothing here reconnects, so the next request starts a
    // connection through runWhenConnected if the state is neither 1 nor 2.
    postConnectionResult(false)
  }

  override fun onPurchasesUpdated(
    result: BillingResult,
    purchaseList: List<Purchase>?
  ) {
    logDebug {
      "onPurchasesUpdated:" +
        "${describe(result)}, " +
        "purchaseList(${purchaseList?.size ?: -1}):${purchaseList?.toTypedArray()?.contentToString()}"
    }
    // Dispatch is posted to the main looper so it runs in the same place as the other handlers
    // that change pendingRequests and purchaseListeners.
    mainHandler.post { dispatchPurchaseUpdate(purchaseList, result) }
  }

  override fun getClient(): BillingPlatform = BillingPlatform.GooglePlay

  /**
   * Sends the purchase token to acknowledgePurchase once connected; completion gets true only for
   * a successful result.
   */
  override fun acknowledgePurchase(
    purchaseInfo: PurchaseInfo,
    lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    completion: (Boolean) -> Unit
  ) {
    val requestId =
      RequestIds.nextRequestId(requestIds)
    val cache = acknowledgeListeners
    cache[requestId] = completion
    // The observer is removed only on destroy; after that the id is gone from the map, so any
    // later connection or client result for it is dropped without calling completion.
    lifecycleOwner.lifecycle.addObserver(object :
      androidx.lifecycle.DefaultLifecycleObserver {
      override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        val value = acknowledgeListeners[requestId]
        if (value != null) {
          logWith {
            "acknowledge end:$requestId, lifecycleOwner DESTROYED"
          }
          acknowledgeListeners.remove(requestId)
        }
      }
    })
    logDebug {
      "acknowledge start1:$requestId, " +
        "purchaseInfo:$purchaseInfo"
    }
    runWhenConnected { connected ->
      val listenerCache = acknowledgeListeners[requestId]
      if (listenerCache == null) {
        logWith {
          "acknowledge end:$requestId, listenerCache is null"
        }
        return@runWhenConnected
      }
      // A failed connection reports false at once and frees the id.
      if (!connected) {
        listenerCache(false)
        acknowledgeListeners.remove(requestId)
        return@runWhenConnected
      }
      logWith {
        "acknowledge start2:$requestId, " +
          "purchaseInfo:$purchaseInfo"
      }
      val params =
        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseInfo.purchaseToken).build()
      billingClient.acknowledgePurchase(params) { result ->
        mainHandler.post {
          // Read and removed in one step on the main looper, so completion runs at most once.
          val listenerCache = acknowledgeListeners[requestId]
          acknowledgeListeners.remove(requestId)
          logWith {
            "acknowledge end:$requestId, " +
              "listenerCache:${listenerCache != null}, " +
              "result:${describe(result)}"
          }
          listenerCache?.invoke(isSuccess(result))
        }
      }
    }
  }

  /**
   * Same flow as acknowledgePurchase, but the token goes to consumeAsync, and the token handed
   * back to the callback is only logged.
   */
  override fun consumePurchase(
    purchaseInfo: PurchaseInfo,
    lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    completion: (Boolean) -> Unit
  ) {
    val requestId =
      RequestIds.nextRequestId(requestIds)
    val cache = consumeListeners
    cache[requestId] = completion
    lifecycleOwner.lifecycle.addObserver(object :
      androidx.lifecycle.DefaultLifecycleObserver {
      override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        val value = consumeListeners[requestId]
        if (value != null) {
          logWith {
            "consume end:$requestId, lifecycleOwner DESTROYED"
          }
          consumeListeners.remove(requestId)
        }
      }
    })
    logDebug {
      "consume start1:$requestId, " +
        "purchaseInfo:$purchaseInfo"
    }
    runWhenConnected { connected ->
      val listenerCache = consumeListeners[requestId]
      if (listenerCache == null) {
        logWith {
          "acknowledge end:$requestId, listenerCache is null"
        }
        return@runWhenConnected
      }
      if (!connected) {
        listenerCache(false)
        consumeListeners.remove(requestId)
        return@runWhenConnected
      }
      logWith {
        "consume start2:$requestId, " +
          "purchaseInfo:$purchaseInfo"
      }
      val params =
        ConsumeParams.newBuilder().setPurchaseToken(purchaseInfo.purchaseToken).build()
      billingClient.consumeAsync(params) { result, purchaseToken ->
        mainHandler.post {
          val listenerCache = consumeListeners[requestId]
          consumeListeners.remove(requestId)
          logWith {
            "consume end:$requestId, " +
              "listenerCache:${listenerCache != null}, " +
              "result:${describe(result)}, " +
              "purchaseToken:$purchaseToken"
          }
          listenerCache?.invoke(isSuccess(result))
        }
      }
    }
  }

  /**
   * Calls completion with null straight away and does not connect; the connection is made lazily
   * by the first request through runWhenConnected.
   */
  override fun connect(lifecycleOwner: androidx.lifecycle.LifecycleOwner, completion: (String?) -> Unit) {
    completion(null)
  }

  private fun describe(result: BillingResult): String = result.describe()

  private fun isSuccess(result: BillingResult): Boolean = result.isSuccess()

  private fun toBillingStatus(result: BillingResult): BillingStatus = result.toBillingStatus()

  /**
   * Callers treat a null result as a failed conversion: notifyPurchaseResult reports Unknown, and
   * the other paths skip the purchase.
   */
  private fun toPurchaseInfo(purchase: Purchase, productType: ProductType?): PurchaseInfo? =
    purchase.toPurchaseInfo(productType)

  private fun toProductInfo(productDetails: ProductDetails): ProductInfo? = productDetails.toProductInfo()

  private fun toProductTypeName(productType: ProductType): String = productType.typeName()

  private fun logWith(message: () -> String) {
    logDebug(message)
  }

  /**
   * Checks in order that the listener is still registered, the client is connected, details for
   * productId are cached and the activity is still alive; each failure reports a status and frees
   * the id. A successful launch only means the flow opened: the id is parked in pendingRequests
   * and the final status comes from onPurchasesUpdated.
   */
  override fun launchBillingFlow2(
    activity: android.app.Activity,
    productId: String,
    extraParamsMap: Map<String, Any>?,
    lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    completion: (BillingStatus, PurchaseInfo?) -> Unit
  ) {
    val requestId =
      RequestIds.nextRequestId(requestIds)
    val cache = purchaseListeners
    cache[requestId] = completion
    lifecycleOwner.lifecycle.addObserver(object :
      androidx.lifecycle.DefaultLifecycleObserver {
      override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        val value = purchaseListeners[requestId]
        if (value != null) {
          logWith {
            "launchPurchase end:$requestId, lifecycleOwner DESTROYED"
          }
          purchaseListeners.remove(requestId)
        }
      }
    })
    logDebug {
      "launchPurchase start1:" +
        "$requestId, " +
        "productId:$productId, " +
        "extraParamsMap(${extraParamsMap?.size ?: -1}):$extraParamsMap"
    }
    // Held weakly so a request waiting for a connection does not keep the activity alive; if it is
    // collected meanwhile, the request ends as Unknown.
    val weakActivity = WeakReference(activity)
    runWhenConnected { connected ->
      val listenerCache = purchaseListeners[requestId]
      if (listenerCache == null) {
        logWith {
          "launchPurchase end:$requestId, listenerCache is null"
        }
        return@runWhenConnected
      }
      if (connected) {
        val productDetails = productDetailsCache[productId]
        if (productDetails == null) {
          logWith {
            "launchPurchase end:$requestId, no product detail"
          }
          listenerCache(BillingStatus.NoValidProductDetail, null)
          purchaseListeners.remove(requestId)
          return@runWhenConnected
        }
        val currentActivity = weakActivity.get()
        if (currentActivity == null) {
          logWith {
            "launchPurchase end:$requestId, activity is null"
          }
          listenerCache(BillingStatus.Unknown, null)
          purchaseListeners.remove(requestId)
          return@runWhenConnected
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        // Only the first subscription offer's token is used, and only if it is non-empty; a
        // product with no subscription offers gets no token.
        productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken?.let { offerToken ->
          if (offerToken.isNotEmpty()) {
            productParams.setOfferToken(offerToken)
          }
        }
        val productDetailsParamsList = mutableListOf<BillingFlowParams.ProductDetailsParams>()
        productDetailsParamsList.add(productParams.build())
        val params =
          BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
            .setIsOfferPersonalized(true)
        (extraParamsMap?.get("accountId") as? String)?.let { accountId ->
          params.setObfuscatedAccountId(accountId)
        }
        val result =
          billingClient.launchBillingFlow(
              currentActivity,
              params
              .build()
          )
        logWith {
          "launchPurchase start2:" +
            "$requestId, " +
            "result:${describe(result)}, " +
            "productId:$productId, " +
            "extraParamsMap(${extraParamsMap?.size ?: -1}):$extraParamsMap, " +
            "productDetails:$productDetails"
        }
        // A failed launch ends the request at once with the mapped status.
        if (!isSuccess(result)) {
          logWith {
            "launchPurchase end:" +
              "$requestId, " +
              "launchBillingFlow invoke fail"
          }
          listenerCache(toBillingStatus(result), null)
          purchaseListeners.remove(requestId)
          return@runWhenConnected
        }
        // The outcome arrives later through onPurchasesUpdated
        val requestIds = pendingRequests[productId]
        // Several launches for one product share one list, and the first matching update resolves
        // them all with the same purchase.
        if (requestIds != null) {
          requestIds.add(requestId)
        } else {
          pendingRequests[productId] = mutableListOf(requestId)
        }
        return@runWhenConnected
      }
      logWith {
        "launchPurchase end:$requestId, not connected"
      }
      listenerCache(BillingStatus.NotConnected, null)
      purchaseListeners.remove(requestId)
    }
  }

  /**
   * Queries all ids as one product type and succeeds only if every requested id has details that
   * convert; each matched details object is cached for launchBillingFlow2.
   */
  override fun queryProductDetails(
    productType: ProductType,
    productIdList: List<String>,
    lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    completion: (Map<String, ProductInfo>?) -> Unit
  ) {
    val requestId =
      RequestIds.nextRequestId(requestIds)
    val cache = productDetailsListeners
    cache[requestId] = completion
    lifecycleOwner.lifecycle.addObserver(object :
      androidx.lifecycle.DefaultLifecycleObserver {
      override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        val value = productDetailsListeners[requestId]
        if (value != null) {
          logWith {
            "queryProductDetail end:$requestId, lifecycleOwner DESTROYED"
          }
          productDetailsListeners.remove(requestId)
        }
      }
    })
    logDebug {
      "queryProductDetail start1:" +
        "$requestId, " +
        "productIdList(${productIdList.size}):${productIdList.toTypedArray().contentToString()}"
    }
    runWhenConnected { connected ->
      val listenerCache = productDetailsListeners[requestId]
      if (listenerCache == null) {
        logWith {
          "queryProductDetail end:$requestId, listenerCache is null"
        }
        return@runWhenConnected
      }
      if (!connected) {
        logWith {
          "queryProductDetail end:$requestId, not connected"
        }
        listenerCache(null)
        productDetailsListeners.remove(requestId)
        return@runWhenConnected
      }
      val productTypeName = toProductTypeName(productType)
      val productList = mutableListOf<QueryProductDetailsParams.Product>()
      productIdList.forEach { productId ->
        productList +=
          QueryProductDetailsParams.Product.newBuilder().setProductType(productTypeName)
            .setProductId(productId)
            .build()
      }
      val params =
        QueryProductDetailsParams.newBuilder().setProductList(productList)
          .build()
      logWith {
        "queryProductDetail start2:" +
          "$requestId, " +
          "productType:$productTypeName, " +
          "productIdList(${productIdList.size}):${productIdList.toTypedArray().contentToString()}"
      }
      billingClient.queryProductDetailsAsync(params) { result, productDetailList ->
        mainHandler.post {
          val listenerCache = productDetailsListeners[requestId]
          productDetailsListeners.remove(requestId)
          logWith {
            "queryProductDetail end:$requestId, " +
              "listenerCache:${listenerCache != null}, " +
              "result:${describe(result)}, " +
              "productDetailList(${productDetailList.size}):${
                productDetailList.toTypedArray().contentToString()
              }"
          }
          if (listenerCache == null) {
            return@post
          }
          // The size check rejects early: asking for ["a","b"] and getting only "a" gives 1 < 2
          // and null. Duplicate ids count too, so ["a","a"] with one result also returns null.
          if (!isSuccess(result) || productDetailList.size < productIdList.size) {
            listenerCache(null)
            return@post
          }
          val resultMap = mutableMapOf<String, ProductInfo>()
          // Ids are handled in list order and cached as they pass, so if "a" succeeds and "b" then
          // fails, "a" stays cached even though completion gets null.
          productIdList.forEach { productId ->
            val productDetails =
              productDetailList.firstOrNull { it.productId == productId }
            if (productDetails == null) {
              listenerCache(null)
              return@post
            }
            val productInfo = toProductInfo(productDetails)
            if (productInfo == null) {
              listenerCache(null)
              return@post
            }
            productDetailsCache[productId] = productDetails
            resultMap[productId] = productInfo
          }
          listenerCache(resultMap)
        }
      }
    }
  }

  /**
   * Returns owned purchases for one product type, or for both types when productType is null; null
   * stands for a failure, no connection or no purchases.
   */
  override fun queryPurchase(
    productType: ProductType?,
    lifecycleOwner: androidx.lifecycle.LifecycleOwner,
    completion: (Map<String, PurchaseInfo>?) -> Unit
  ) {
    val requestId =
      RequestIds.nextRequestId(requestIds)
    val cache = queryPurchaseListeners
    cache[requestId] = completion
    lifecycleOwner.lifecycle.addObserver(object :
      androidx.lifecycle.DefaultLifecycleObserver {
      override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        val value = queryPurchaseListeners[requestId]
        if (value != null) {
          logWith {
            "queryPurchase end:$requestId, lifecycleOwner DESTROYED"
          }
          queryPurchaseListeners.remove(requestId)
        }
      }
    })
    logDebug {
      "queryPurchase start:" +
        "$requestId, " +
        "productType:$productType"
    }
    runWhenConnected { connected ->
      val listenerCache = queryPurchaseListeners[requestId]
      if (listenerCache == null) {
        logWith {
          "queryPurchase end:$requestId, listenerCache is null"
        }
        return@runWhenConnected
      }
      if (!connected) {
        logWith {
          "queryPurchase end:$requestId, not connected"
        }
        listenerCache(null)
        queryPurchaseListeners.remove(requestId)
        return@runWhenConnected
      }
      if (productType != null) {
        queryPurchasesAsync(requestId, productType) { resultMap ->
          val purchaseListeners = queryPurchaseListeners[requestId]
          queryPurchaseListeners.remove(requestId)
          logWith {
            "queryPurchase end:$requestId, " +
              "listenerCache:${purchaseListeners != null}, " +
              "map(${resultMap?.size})"
          }
          purchaseListeners?.invoke(resultMap)
        }
        return@runWhenConnected
      }
      // Without a product type, subscriptions and in-app purchases are queried and merged
      queryPurchasesAsync(requestId, ProductType.Subs) { subsMap ->
        queryPurchasesAsync(requestId, ProductType.Inapp) { inAppMap ->
          val purchaseListeners = queryPurchaseListeners[requestId]
          queryPurchaseListeners.remove(requestId)
          logWith {
            "queryPurchase end:$requestId, " +
              "listenerCache:${purchaseListeners != null}, " +
              "subsMap:${subsMap?.size}, " +
              "inappMap(${inAppMap?.size})"
          }
          // The in-app query starts only after the subscription result is dispatched, and
          // subscriptions overwrite in-app entries on a shared product id. If the in-app map is
          // null, the subscription map is returned as it is: in-app {x} with subs null gives {x},
          // in-app null with subs {y} gives {y}, and both null gives null.
          purchaseListeners?.invoke(inAppMap?.let { map -> map + (subsMap ?: mapOf()) } ?: subsMap)
        }
      }
    }
  }
}
