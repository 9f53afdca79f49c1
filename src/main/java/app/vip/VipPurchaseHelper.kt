/*
 * Turns a store purchase into a server purchase request, applies the VIP state the server returns
 * to the local profile, and then consumes or acknowledges the purchase with the billing service.
 * purchaseVip is the central chain, and the three wrappers above it all delegate to it. restore
 * and restorePurchase feed the store's remaining purchases back through purchaseVip, or consume
 * them directly. saveVipState and the boolean checks read or write VIP state held in
 * JTProfileManager.
 */
package app.vip

import app.analytics.events.PayTracker
import app.analytics.events.PurchaseTracker
import app.errors.ErrorCodeException
import app.profile.ProfileHelper
import app.message.IncomingMessageHandler
import app.message.RealmHelper
import account.NetworkTransformers
import app.secondphone.SecondPhoneVipUtils
import app.util2.LogUtil
import app.util2.StoreChannel
import billing.BillingService
import billing.ProductType
import billing.PurchaseInfo
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.bean.ImSystemInfo
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.http.model.OutCallBean
import com.zenrimex.cyvabex.http.model.PurchaseBody
import com.zenrimex.cyvabex.http.model.PurchaseResponse
import com.zenrimex.cyvabex.http.model.SecondPhoneBean
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.PurchaseEvent
import com.zenrimex.cyvabex.purchase.VipType
import jd.TimestampSync
import json.JsonParser
import app.kids.UserTypeUtils
import org.json.JSONObject
import shopping.ShoppingInfoCache

object VipPurchaseHelper {

  /** [purchaseVip] under the names that other callers use. */
  fun purchase(event: PurchaseEvent, billingService: BillingService?) = purchaseVip(event, billingService)

  /**
   * Same as purchase: delegates unchanged to purchaseVip.
   */
  fun verify(event: PurchaseEvent, billingService: BillingService?) = purchaseVip(event, billingService)

  /**
   * Same as purchase: delegates unchanged to purchaseVip.
   */
  fun verifyPurchase(event: PurchaseEvent, billingService: BillingService?) = purchaseVip(event, billingService)

/**
 * Emits one PurchaseResponse after the server accepts the purchase and the local state for its VIP
 * type has been updated. Tracker start and success bracket the network call, and billing cleanup
 * runs last, so a purchase is consumed or acknowledged only after the server reports result 1.
 */
fun purchaseVip(httpPurchaseBody: PurchaseEvent, d: BillingService?): io.reactivex.rxjava3.core.Observable<PurchaseResponse> {
  val purchaseBody = PurchaseBody(
    httpPurchaseBody.purchaseInfo.productId,
    httpPurchaseBody.purchaseInfo.purchaseToken,
    httpPurchaseBody.purchaseInfo.orderId,
    httpPurchaseBody.eventExtra,
    httpPurchaseBody.eventFrom
  )
  // Revenue and currency are set only for a positive amount, so zero or negative amounts send
  // neither. For example, 4_990_000 micros becomes 4.99.
  if (httpPurchaseBody.amountMicros > 0) {
    purchaseBody.revenue = httpPurchaseBody.amountMicros / 1_000_000.0
    purchaseBody.currency = httpPurchaseBody.currencyCode
  }
  return io.reactivex.rxjava3.core.Observable.just(purchaseBody)
    .doOnNext({ body ->
      PurchaseTracker.start(
        httpPurchaseBody.eventType,
        httpPurchaseBody.eventAction,
        httpPurchaseBody.eventFrom,
        httpPurchaseBody.purchaseInfo.productId
      )
      body
    })
    .flatMap({ b: PurchaseBody ->
      ApiClientHelper.getApi().purchase(b).compose(NetworkTransformers.ioToMainTransformer())
    })
    .doOnNext({ response: PurchaseResponse ->
      if (response.getResult() != 1) {
        // Any result other than 1 becomes an ErrorCodeException carrying the server's result and
        // reason. The doOnError below then reports it to PurchaseTracker.failure, as it does
        // network errors, and none of the later steps run.
        throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException(response.getResult(), response.getReason()))
      }
      response
    })
    .doOnNext({ response: PurchaseResponse ->
      PurchaseTracker.success(
        httpPurchaseBody.eventType,
        httpPurchaseBody.eventAction,
        httpPurchaseBody.eventFrom,
        httpPurchaseBody.purchaseInfo.productId
      )
      response
    })
    .doOnError({ throwable: Throwable ->
      PurchaseTracker.failure(
        httpPurchaseBody.eventType,
        httpPurchaseBody.eventAction,
        httpPurchaseBody.eventFrom,
        httpPurchaseBody.purchaseInfo.productId,
        throwable.message
      )
    })
    .flatMap({ p: PurchaseResponse ->
      if (VipType.Plus.value == p.getData().getVipType()) {
        // Each branch below runs after the doOnError above, so an exception thrown while applying
        // state is not reported to PurchaseTracker.failure. It still reaches the subscriber, and
        // the billing step is skipped.
        io.reactivex.rxjava3.core.Observable.just(p).doOnNext({ response: PurchaseResponse ->
          PlusVipState.updateState(response.getData().getExpireTime(), response.getData().isVip())
          response
        })
      } else if (VipType.Premium.value == p.getData().getVipType()) {
        io.reactivex.rxjava3.core.Observable.just(p).doOnNext({ response: PurchaseResponse ->
          PremiumVipState.updateState(
            response.getData().getExpireTime(),
            response.getData().isVip()
          )
          response
        })
      } else if (VipType.Family.value == p.getData().getVipType()) {
        io.reactivex.rxjava3.core.Observable.just(p).doOnNext({ response: PurchaseResponse ->
          val isBindOther = JTProfileManager.getInstance().getMyFamilyDue() > 0
          ProfileHelper
            .setVip(
              response.getData().getExpireTime(),
              response.getData().isVip()
            )

          // The gift message is written only in family mode, only when no family due existed
          // before, and only when the VIP is active after the update.
          if (StoreChannel.isFamilyMode() && !isBindOther && ProfileHelper.isVipActive()) {
            // send gift
            val shoppingInfo = ShoppingInfoCache.getInfo()
            // This is a case-sensitive substring test on the product id: "vip_year_1" qualifies,
            // but "vip_Yearly" does not.
            if (shoppingInfo != null && shoppingInfo.giftInfo.giftForYearlyVip && (
                httpPurchaseBody.purchaseInfo.productId.contains("year") ||
                httpPurchaseBody.purchaseInfo.productId.contains("annually"))
            ) {
              // use closes the Realm after the transaction has finished, so the saved message is
              // committed before the response continues down the chain.
              RealmHelper.getRealm().use { realm ->
                realm.executeTransaction({ realm ->
                  val mtcImParametersKeyBean: ImSystemInfo.MtcImParametersKeyBean = ImSystemInfo.MtcImParametersKeyBean()
                  mtcImParametersKeyBean.setLink(shoppingInfo.imInfo.linkUrl)
                  mtcImParametersKeyBean.setCover(shoppingInfo.imInfo.imgUrl)
                  mtcImParametersKeyBean.setTitle(shoppingInfo.imInfo.title)
                  mtcImParametersKeyBean.setButton(shoppingInfo.imInfo.buttonText)
                  mtcImParametersKeyBean.setMtcImImdnIdKey(shoppingInfo.imInfo.imdnId)
                  val params: String = JsonParser.toJson(mtcImParametersKeyBean)

                  val content: String = JTApp.instance.getString(R.string.vip_gift_message)
                  // The imdnId from the cached shopping info appears both inside the serialized
                  // params and as the message id, and the message is stamped with the synced
                  // server time.
                  IncomingMessageHandler.saveMediaLog(
                    realm,
                    "9999~1000",
                    null,
                    content,
                    "9999~1000",
                    content,
                    params,
                    TimestampSync.getServerTime2(),
                    -1,
                    shoppingInfo.imInfo.imdnId,
                    false,
                    "Link",
                    null
                  )
                })
              }
            }
          }

          response
        })
      } else if (VipType.KidsPremium.value == p.getData().getVipType()) {
        io.reactivex.rxjava3.core.Observable.just(p).doOnNext({ response: PurchaseResponse ->
          UserTypeUtils.updateKidsPremium(response.getData().getExpireTime(), response.getData().isVip())
          response
        })
      } else if (VipType.ParentOutCall.value == p.getData().getVipType()) {
        io.reactivex.rxjava3.core.Observable.just(p).doOnNext({ response: PurchaseResponse ->
          saveVipState(response.getData().getExpireTime(), response.getData().isVip())
          response
        })
      } else if (p.getData().getVipType().startsWith("cyvabexNumber_")) {
        // This branch needs eventExtra to be non-null JSON: the !! throws on null and JSONObject
        // throws on malformed text. A missing "country" key gives an empty country.
        io.reactivex.rxjava3.core.Observable.just(p).doOnNext({ response: PurchaseResponse ->
          val jtProfileManager: JTProfileManager = JTProfileManager.getInstance()
          val country: String =
            JSONObject(httpPurchaseBody.eventExtra!!).optString("country")
          val vipDue: Long = response.getData().getExpireTime()
          val vip: Boolean = response.getData().isVip()
          val vipType: String = response.getData().getVipType()
          jtProfileManager.addSecondPhone(
            SecondPhoneBean(
              null,
              country,
              vipDue,
              vip,
              vipType
            )
          )
          response
        })
      } else if (p.getData().getVipType().startsWith("outCall")) {
        // The server's second-phone data is refreshed first. If the refresh succeeds, the response
        // passes through with no local write. A false result or any error falls back to adding an
        // OutCallBean built from the purchase response.
        VipSyncTasks.fetchSecondPhone().compose(NetworkTransformers.ioToMainTransformer()).map({ isRefreshOk ->
          if (!isRefreshOk) throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException())
          else true
        })
          .map({ p })
          .onErrorResumeNext({
            io.reactivex.rxjava3.core.Observable.just(p).doOnNext({ response: PurchaseResponse ->
              val jtProfileManager: JTProfileManager = JTProfileManager.getInstance()
              val vipDue: Long = response.getData().getExpireTime()
              val vip: Boolean = response.getData().isVip()
              val vipType: String = response.getData().getVipType()
              jtProfileManager.addOutCall(OutCallBean(vip, vipDue, vipType))
              response
            })
          })
      } else {
        // Other VIP types pass through with no local state change.
        io.reactivex.rxjava3.core.Observable.just(p)
      }
    })
    .doOnNext({ response:  PurchaseResponse ->
      if (d != null) {
        // A "product" purchase is consumed so it can be bought again. Any other purchase type is
        // acknowledged. Both results are ignored, and a null billing service skips the step.
        if (response.getData().getPurchaseType() == "product") {
          d.consumePurchase(httpPurchaseBody.purchaseInfo) { b -> }
        } else {
          d.acknowledgePurchase(httpPurchaseBody.purchaseInfo) { b -> }
        }
      }
      response
    })
}

/**
 * Stores the parent out-call due time and active flag. Nothing is written when both already match
 * the stored values.
 */
@JvmStatic
fun saveVipState(expireTime: Long, isVip: Boolean) {
  val pm: JTProfileManager = JTProfileManager.getInstance()
  if (pm.getParentOutCallDue() == expireTime && pm.isParentOutCallActive() == isVip) {
    return
  }
  pm.setParentOutCallDue(expireTime)
  pm.setParentOutCallActive(isVip)
}

/**
 * Returns nothing for an acknowledged subscription, and the consume result for an acknowledged
 * one-time product, which requires a non-null billing service. An unacknowledged purchase is
 * resubmitted as a "restore" event through purchaseVip. A successful submission clears matching
 * VipGate entries and gives true; a failure is logged and gives false.
 */
fun restorePurchase(d: BillingService?, purchaseInfo: PurchaseInfo): io.reactivex.rxjava3.core.ObservableSource<Boolean> {
  return if (purchaseInfo.acknowledged) {
    if (purchaseInfo.productType === ProductType.Subs) {
      // Emits no value, so if every purchase takes this path, lastOrError in restore fails and
      // restore returns false.
      io.reactivex.rxjava3.core.Observable.empty<Boolean>()
    } else {
      // Acknowledged one-time products are consumed
      io.reactivex.rxjava3.core.Observable.create<Boolean>({ m ->
        d!!.consumePurchase(purchaseInfo) { b ->
          m.onNext(b)
          // The consume callback decides the single emitted value, and the stream completes right
          // after it.
          m.onComplete()
        }
      })
    }
  } else {
    purchaseVip(
      PurchaseEvent(
        purchaseInfo,
        "others",
        "restore",
        PayTracker.formatFrom("restore", "launch")
      ), d
    )
      .doOnNext({ response: PurchaseResponse? ->
        VipGate.clearMatching(purchaseInfo)
      })
      .map({ true })
      .doOnError({ e: Throwable ->
        LogUtil.error("JTVip", "restore fail:$e")
      }).onErrorReturnItem(false).doOnSubscribe({ disposable ->
        LogUtil.debug("JTVip", "restore:" + purchaseInfo.productId)
      })
  }
}

/**
 * Queries all store purchases, restores each one, and emits only the last value the merged restore
 * streams produce. flatMap does not keep order, so with two purchases giving true and false the
 * result depends on which finishes last. A null map, an empty map, or no emitted values gives
 * false.
 */
fun restore(iapManager: BillingService): io.reactivex.rxjava3.core.Observable<Boolean> {
  // Submits every purchase the store still reports
  return io.reactivex.rxjava3.core.Observable.create<PurchaseInfo>({ m ->
    iapManager.queryPurchase { purchaseMap ->
      if (purchaseMap == null) {
        // The error is raised only while the subscriber is still attached, which avoids signalling
        // a disposed emitter.
        if (!m.isDisposed()) {
          m.onError(ErrorCodeException("purchase not found"))
        }
      } else {
        // Every purchase is emitted before completion, so each is restored regardless of its map
        // key.
        for (entry in purchaseMap.entries) {
          m.onNext(entry.value)
        }
        m.onComplete()
      }
    }
  }).flatMap { o -> restorePurchase(iapManager, o) }
    .lastOrError()
    .toObservable()
    .onErrorReturnItem(false)
}

/**
 * True only when the parent out-call flag is active and its due time is strictly later than the
 * synced server time. For example, a due of 1000 against a server time of 999 is valid, while 1000
 * against 1000 is not.
 */
val isVipValid: Boolean
  get() {
    val pm: JTProfileManager = JTProfileManager.getInstance()
    return pm.isParentOutCallActive() && pm.getParentOutCallDue() > TimestampSync
      .getServerTime2()
  }

@JvmStatic
fun hasActiveSecondPhone(): Boolean {
  // Any active entry is enough, and an empty list gives false.
  return JTProfileManager.getInstance().getSecondPhoneList()
    .any { s -> SecondPhoneVipUtils.isActiveSecondPhone(s) }
}

@JvmStatic
fun hasActiveOutCall(): Boolean {
  // Any active out-call entry is enough, and an empty list gives false.
  return JTProfileManager.getInstance().getOutCallList()
    .any { c -> SecondPhoneVipUtils.isActiveOutCall(c) }
}
}
