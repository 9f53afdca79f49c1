/*
 * Wraps one TradPlus native ad as an AdRecord. load subscribes into a fresh TPNative request that
 * stores the loaded ad and emits this record. show and showInto render the ad into a new
 * FrameLayout through a NativeAdRender subclass, which fills an inflated layout from the SDK's
 * TPNativeAdView. The inherited shown, adSource and showTime fields link the calls: a show stores
 * the caller's trackFrom in adSource, isLoadedFor and loadWithFilter compare against it, and
 * release destroys the ad and resets shown.
 */
package app.ads2

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.ads.AdRecord
import app.ads.AdTracker
import app.errors.ErrorCodeException
import app.res.ViewIds
import app.util2.DensityUtils
import app.util2.LogUtil
import app.util2.SystemServices
import app.util2.setCallToActionStyle
import com.tradplus.ads.base.adapter.nativead.TPNativeAdView
import com.tradplus.ads.base.bean.TPAdError
import com.tradplus.ads.base.bean.TPAdInfo
import com.tradplus.ads.base.bean.TPBaseAd
import com.tradplus.ads.base.common.TPImageLoader
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd
import com.tradplus.ads.open.nativead.NativeAdListener
import com.tradplus.ads.open.nativead.TPNative
import com.tradplus.ads.open.nativead.TPNativeAdRender
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

class TradPlusNativeAd(placementId: String, trackFrom: String) : AdRecord(placementId, trackFrom) {

    private var nativeAd: TPCustomNativeAd? = null

    /**
     * Example: a customNetworkName of "x" gives "tradplus.x", while no ad or an empty name gives
     * "tradplus".
     */
    fun getNetworkName(): String {
        val name = nativeAd?.customNetworkName
        if (name.isNullOrEmpty()) {
            return "tradplus"
        }
        return "tradplus.$name"
    }

    /**
     * Each subscription starts its own SDK request and emits this record on success or an
     * ErrorCodeException on failure.
     */
    override fun load(context: Context): Observable<Any> {
        return Observable.create { emitter ->
            loadNative(context, emitter)
        }
    }

    private fun loadNative(context: Context, emitter: ObservableEmitter<Any>) {
        val wrapper = TPNative(context, adUnit)
        wrapper.setAdListener(object : NativeAdListener() {
            override fun onAdLoaded(tpAdInfo: TPAdInfo?, tpBaseAd: TPBaseAd?) {
                // showTime is stamped at load success, so the delay logged at show time is how
                // long the loaded ad waited. Resetting shown marks the new ad as unused.
                nativeAd = wrapper.nativeAd
                shown = false
                showTime = SystemClock.elapsedRealtime()
                emitter.onNext(this@TradPlusNativeAd)
            }

            override fun onAdLoadFailed(error: TPAdError?) {
                emitter.onError(ErrorCodeException(error.toString()))
            }
        })
        wrapper.loadAd()
        loadTime = SystemClock.elapsedRealtime()
        // nativeAd changes only in onAdLoaded, so the name logged here comes from the previous ad,
        // or is "tradplus" before the first success.
        AdTracker.logAdLoad("native", getNetworkName(), adUnit, adSource)
    }

    override fun show(context: Context, trackFrom: String): Observable<View> {
        val container = FrameLayout(context)
        // Video ads take the ad3 layout and other ads the ad2 layout; both differ from the layout
        // showInto uses.
        val resId = if (hasVideoContent()) app.res.R.layout.app_native_ad3_content_weight else app.res.R.layout.app_native_ad2_content_weight
        nativeAd!!.showAd(container, object : NativeAdRender(context, resId) {
            override fun styleCallToAction(callToAction: TextView) {
                callToAction.setTextColor(DensityUtils.getColor(context, app.res.R.color.app_primary_f2))
            }
        }, trackFrom)
        val delay = SystemClock.elapsedRealtime() - showTime
        AdTracker.logAdShow("native", getNetworkName(), adUnit, trackFrom, delay)
        // Marks the ad as used and ties it to this caller, which isLoadedFor and loadWithFilter
        // later check.
        shown = true
        adSource = trackFrom
        return Observable.just(container)
    }

    override fun showInto(context: Context, trackFrom: String): Observable<View> {
        val container = FrameLayout(context)
        container.id = ViewIds.native_ad_container
        // Only the first display asks the SDK to render and logs a show; later calls rebuild a
        // layout from the views the SDK already made.
        if (!shown) {
            shown = true
            if (hasVideoContent()) {
                // Video ads are tagged "VIDEO" on the returned container, and other ads leave the
                // tag unset.
                container.tag = "VIDEO"
                LogUtil.debug("JTAdTracker", "tradplus native ad hasVideoContent=true")
            } else {
                LogUtil.debug("JTAdTracker", "tradplus native ad hasVideoContent=false")
            }
            nativeAd!!.showAd(container, object : NativeAdRender(context, app.res.R.layout.app_native_ad_content_weight) {
                override fun styleCallToAction(callToAction: TextView) {
                    callToAction.setCallToActionStyle()
                }
            }, trackFrom)
            val delay = SystemClock.elapsedRealtime() - showTime
            AdTracker.logAdShow("native", getNetworkName(), adUnit, trackFrom, delay)
        } else {
            // The ad was already shown once: render its existing views into a fresh layout.
            val render = object : NativeAdRender(context, app.res.R.layout.app_native_ad_content_weight) {
                override fun styleCallToAction(callToAction: TextView) {
                    callToAction.setCallToActionStyle()
                }
            }
            // bindView moves the media view, and possibly the icon view, out of their current
            // parent, so an earlier container loses them.
            val frameLayout = nativeAd!!.nativeAdView
            val v = render.bindView(frameLayout)
            container.addView(v)
        }
        adSource = trackFrom
        return Observable.just(container)
    }

    private fun hasVideoContent(): Boolean {
        // Returns false when no ad is loaded or the ad carries no network object.
        val nativeAdObj = nativeAd?.customNetworkObj ?: return false
        // Google Mobile Ads reports video through its media content, which may be null and then
        // counts as false. Meta ads report it through the creative type, and any other network
        // counts as having no video.
        val hasVideoContent: Boolean? = when (nativeAdObj) {
            is com.google.android.gms.ads.nativead.NativeAd -> {
                nativeAdObj.mediaContent?.hasVideoContent()
            }

            is com.facebook.ads.NativeAd -> {
                nativeAdObj.adCreativeType == com.facebook.ads.NativeAd.AdCreativeType.VIDEO
            }

            else -> {
                false
            }
        }
        return hasVideoContent ?: false
    }

    override fun isLoadedFor(trackFrom: String): Observable<Boolean> {
        if (nativeAd == null) {
            return Observable.just(false)
        }
        // An empty trackFrom asks whether the ad is still unused; any other value asks whether the
        // ad was last shown for that caller. Example: after showInto(ctx, "home"), "home" gives
        // true and "feed" gives false.
        if (trackFrom.isEmpty()) {
            return Observable.just(!shown)
        }
        return Observable.just(trackFrom == adSource)
    }

    override fun release(trackFrom: String): Observable<Boolean> {
        if (nativeAd == null) {
            return Observable.just(false)
        }
        // Only the log line differs between a full destroy and a per-caller release.
        if (trackFrom.isEmpty()) {
            LogUtil.debug("JTAdTracker", "destroy tradplus native ad")
        } else {
            LogUtil.debug("JTAdTracker", "release tradplus native ad, from=$trackFrom")
        }
        nativeAd?.onDestroy()
        nativeAd = null
        shown = false
        return Observable.just(true)
    }

    /**
     * Releases the ad only when it was shown and was last shown for trackFrom; otherwise the
     * Observable completes with no item. Example: for an ad shown for "home", "home" releases it
     * and emits true, while "feed" emits nothing.
     */
    override fun loadWithFilter(trackFrom: String): Observable<Boolean> {
        return Observable.just(trackFrom)
            .filter { fallback -> matchesTrack(trackFrom, fallback) }
            .flatMap { fallback -> reloadTrack(trackFrom, fallback) }
    }

    /**
     * fallback always equals trackFrom here and is not read.
     */
    private fun matchesTrack(trackFrom: String, fallback: String): Boolean {
        return shown && trackFrom == adSource
    }

    private fun reloadTrack(trackFrom: String, fallback: String): Observable<Boolean> {
        return release(trackFrom)
    }

    /**
     * Abstract so each show path supplies its own call-to-action styling, and inner so bindView
     * can read the outer ad's network id.
     */
    abstract inner class NativeAdRender(context: Context, resId: Int) : TPNativeAdRender() {

        private val context: Context

        private val layoutRes: Int

        abstract fun styleCallToAction(callToAction: TextView)

        init {
            this.context = context
            layoutRes = resId
        }

        /**
         * Inflating with a null root returns the layout's own root, which must be a ViewGroup for
         * the cast.
         */
        open fun inflateLayout(): ViewGroup {
            val orig = SystemServices.layoutInflater(context).inflate(layoutRes, null)
            return orig as ViewGroup
        }

        open fun bindView(tpNativeAdView: TPNativeAdView): ViewGroup {
            // Every id looked up below is expected in the layout, because the views are used
            // without null checks.
            val layout = inflateLayout()

            val mainImageView = layout.findViewById<ImageView>(ViewIds.native_ad_media)
            // Media priority is the SDK's media view, then a drawable, then a URL. The media view
            // replaces the placeholder in its parent with the placeholder's layout params and is
            // appended last. Nothing is swapped when the placeholder is the layout root.
            if (tpNativeAdView.mediaView != null) {
                val lp = mainImageView.layoutParams
                val parent = mainImageView.parent
                if (parent != null) {
                    // An Android view can have only one parent, so it is detached from any earlier
                    // layout first.
                    val mediaParent = tpNativeAdView.mediaView.parent
                    mediaParent?.let {
                        (it as ViewGroup).removeView(tpNativeAdView.mediaView)
                    }
                    val parentGroup = parent as ViewGroup
                    parentGroup.removeView(mainImageView)
                    parentGroup.addView(tpNativeAdView.mediaView, lp)
                }
            } else if (tpNativeAdView.mainImage != null) {
                mainImageView.setImageDrawable(tpNativeAdView.mainImage)
            } else if (tpNativeAdView.mainImageUrl != null) {
                TPImageLoader.getInstance().loadImage(mainImageView, tpNativeAdView.mainImageUrl)
            }
            val iconImageView = layout.findViewById<ImageView>(ViewIds.native_ad_icon)
            // Icon priority is reversed: drawable, then URL, then the SDK's icon view.
            if (tpNativeAdView.iconImage != null) {
                iconImageView.setImageDrawable(tpNativeAdView.iconImage)
            } else if (tpNativeAdView.iconImageUrl != null) {
                TPImageLoader.getInstance().loadImage(iconImageView, tpNativeAdView.iconImageUrl)
            } else if (tpNativeAdView.iconView != null) {
                val lp = iconImageView.layoutParams
                val parent = iconImageView.parent
                if (parent != null) {
                    val iconParent = tpNativeAdView.iconView.parent
                    iconParent?.let {
                        (it as ViewGroup).removeView(tpNativeAdView.iconView)
                    }
                    val parentGroup = parent as ViewGroup
                    // The icon view takes over the placeholder's index and id, so child order and
                    // later lookups by native_ad_icon still hold.
                    val index = parentGroup.indexOfChild(iconImageView)
                    parentGroup.removeView(iconImageView)
                    tpNativeAdView.iconView.id = ViewIds.native_ad_icon
                    parentGroup.addView(tpNativeAdView.iconView, index, lp)
                }
            }
            val titleTextView = layout.findViewById<TextView>(ViewIds.native_ad_title)
            // A null title or subtitle leaves the layout's default text in place.
            if (tpNativeAdView.title != null) {
                titleTextView.setText(tpNativeAdView.title)
            }
            val subTextView = layout.findViewById<TextView>(ViewIds.native_ad_subtitle)
            if (tpNativeAdView.subTitle != null) {
                subTextView.setText(tpNativeAdView.subTitle)
            }
            val callToActionView = layout.findViewById<TextView>(ViewIds.native_ad_call_to_action)
            if (tpNativeAdView.callToAction != null) {
                callToActionView.setText(tpNativeAdView.callToAction)
                styleCallToAction(callToActionView)
            }
            val adChoiceImageView = layout.findViewById<ImageView>(ViewIds.native_ad_choices_image)
            if (tpNativeAdView.adChoiceImage != null) {
                adChoiceImageView.setImageDrawable(tpNativeAdView.adChoiceImage)
            } else if (tpNativeAdView.adChoiceUrl != null) {
                TPImageLoader.getInstance().loadImage(adChoiceImageView, tpNativeAdView.adChoiceUrl)
            }
            val adChoiceContainer = layout.findViewById<FrameLayout>(ViewIds.native_ad_choices_container)
            // isAdmob is true for every customNetworkId except "1", and also when no ad is held.
            // It goes to every setter except the call to action, which always gets true.
            val isAdmob = !(nativeAd?.customNetworkId == "1")
            setImageView(mainImageView, isAdmob)
            setIconView(iconImageView, isAdmob)
            setTitleView(titleTextView, isAdmob)
            setSubTitleView(subTextView, isAdmob)
            setCallToActionView(callToActionView, true)
            setAdChoicesContainer(adChoiceContainer, isAdmob)
            return layout
        }
    }
}
