/*
 * Wraps one ad loaded through the Google Mobile Ads native API and turns it into displayable views
 * as RxJava streams. loadAdmobAd sends the request, and onNativeAdLoaded keeps the ad in nativeAd
 * and emits true. The two view builders inflate a layout, bind the ad's assets inside a
 * NativeAdView, log a show and set shown. Together, shown and adSource decide in checkAvailable
 * and releaseIfReady whether a track may reuse or release the ad. destroyNativeAd frees the ad and
 * resets that state, so a view builder must only run while nativeAd is set.
 */
package ads;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import account.ContextArgTask;

import app.ads.AdRecord;
import app.ads.AdTracker;
import app.errors.ErrorCodeException;
import app.config.ConfigManager;
import app.res.ResourceIds2;
import app.res.ResourceIdsPrimary;
import app.res.ViewIds;
import app.util2.DensityUtils;
import app.util2.IntentUtils;
import app.util2.LogUtil;
import app.util2.ViewExtKt;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableSource;

import account.EventBus;

import io.reactivex.rxjava3.disposables.Disposable;

public class AdmobNativeAd extends AdRecord implements NativeAdListener2 {

    /**
     * Null until a load finishes and again after destroyNativeAd; both view builders and
     * isFacebookMediation dereference it.
     */
    public NativeAd nativeAd;

    /**
     * Only the value 0 is tested, in getNetworkName; BiddingTask passes 2.
     */
    public final int mediationFlag;

    public AdmobNativeAd(String placementId, String placement, int mediationFlag) {
        super(placementId, placement);
        this.mediationFlag = mediationFlag;
    }

    /**
     * Each subscription sends a new request. The stream emits true when the ad arrives, or fails
     * with an ErrorCodeException carrying the LoadAdError text.
     */
    public Observable loadAdmobAd(Context context) {
        return Observable.create(new ContextArgTask(context, adUnit, adSource) {
                    @Override
                    public void subscribe(ObservableEmitter emitter) {
                        // getFirst() serves as the ad unit id for the loader, and getSecond() only
                        // as the placement written to the load log.
                        AdLoader.Builder builder = new AdLoader.Builder(getContext(), (String) getFirst());
                        // The callback gets this object and the emitter; onNativeAdLoaded, which
                        // takes the same emitter, is where the ad is stored and true is emitted.
                        AdLoader adLoader = builder.forNativeAd(new NativeAdLoadedCallback(AdmobNativeAd.this, emitter))
                                .withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        emitter.onError(new ErrorCodeException(loadAdError.toString()));
                                    }
                                })
                                .withNativeAdOptions(
                                        new NativeAdOptions.Builder()
                                                .setAdChoicesPlacement(IntentUtils.isRtlLayout(getContext()) ? 2 : 3)
                                                .build()
                                )
                                .build();
                        adLoader.loadAd(
                                new AdRequest.Builder().build()
                        );
                        // Logged when the request is sent; getNetworkName(false) returns "google"
                        // without touching nativeAd, which is still unset here.
                        AdTracker.logAdLoad("native", getNetworkName(false), (String) getFirst(), (String) getSecond());
                    }
                })
                .doOnSubscribe(disposable -> recordLoadTime((Disposable) disposable));

    }

    /**
     * The loaded ad is held from here on, and shows measure their delay from this moment.
     */
    @Override
    public void onNativeAdLoaded(ObservableEmitter emitter, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        showTime = SystemClock.elapsedRealtime();
        // No onComplete follows here; BiddingTask ends its chain by zipping this stream with a
        // one-item source.
        emitter.onNext(true);
    }

    /**
     * The overrides map the shared ad interface onto this class. show builds the standard layout
     * and showInto the full-size one with video hooks. release destroys the ad in every case, and
     * loadWithFilter releases it only when it has been shown and is tracked by the same placement.
     */
    @Override
    public Observable<Object> load(Context context) {
        return loadAdmobAd(context);
    }

    @Override
    public Observable<View> show(Context context, String trackFrom) {
        return loadNativeView(context, trackFrom);
    }

    @Override
    public Observable<View> showInto(Context context, String trackFrom) {
        return loadVideoView(context, trackFrom);
    }

    @Override
    public Observable<Boolean> isLoadedFor(String trackFrom) {
        return checkAvailable(trackFrom);
    }

    @Override
    public Observable<Boolean> release(String trackFrom) {
        return destroyNativeAd(trackFrom);
    }

    @Override
    public Observable<Boolean> loadWithFilter(String trackFrom) {
        return releaseIfReady(trackFrom);
    }

    private void recordLoadTime(Disposable disposable) {
        loadTime = SystemClock.elapsedRealtime();
    }

    /**
     * Emits nothing unless shown is true and placement equals adSource; only then does it emit
     * destroyNativeAd's result. Example: with adSource "home" and shown true, "home" gives true
     * and "tab" gives an empty stream.
     */
    public Observable<Boolean> releaseIfReady(String placement) {
        return Observable.just(placement)
                .filter(this::isClicked)
                .filter(this::matchesPlacement)
                .flatMap(this::releaseAd);
    }

    private boolean isClicked(String placement) {
        return shown;
    }

    private boolean matchesPlacement(String placement) {
        return placement.equals(adSource);
    }

    /**
     * adSource equals placement at this point because matchesPlacement passed; being non-empty, it
     * makes destroyNativeAd log a release.
     */
    private ObservableSource<Boolean> releaseAd(String placement) {
        return destroyNativeAd(adSource);
    }


    /**
     * placement first becomes adSource, so later checkAvailable and releaseIfReady calls match it.
     * Each emission then logs a show and sets shown. With nativeAd null the view builder throws
     * and the stream errors.
     */
    public Observable loadNativeView(Context context, String placement) {
        return Observable.just(placement)
                .doOnNext(this::setPlacement)
                .zipWith(Observable.just(context), this::createNativeAdView)
                .map(AdmobNativeAd::toView)
                .doOnNext(this::reportImpression)
                .doOnNext(this::markClicked);
    }

    private void setPlacement(String placement) {
        adSource = placement;
    }

    /**
     * Uses the video layout when the media content has video and the plain layout otherwise.
     */
    private NativeAdView createNativeAdView(String placement, Context context) {
        // the layout depends on whether the ad has video content
        View adView = View.inflate(
                context,
                nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()
                        ? ResourceIds2.nativeAdVideoLayout
                        : ResourceIds2.nativeAdLayout,
                null
        );


        //Bind the assets to the view.
        ImageView mainImage = adView.findViewById(ViewIds.adIcon);
        TextView headLineAssets = adView.findViewById(ViewIds.adHeadline);
        TextView body = adView.findViewById(ViewIds.adBody);
        MediaView iconAssets = adView.findViewById(ViewIds.adMedia);
        TextView callToAction = adView.findViewById(ViewIds.adCallToAction);

        // When true, the headline slot shows the advertiser instead of the headline, and only the
        // media and call-to-action views are registered with the NativeAdView.
        boolean isFacebookMediation = isFacebookMediation();

        //Attach the assets and their content to their respective views
        if (!isFacebookMediation) {
            headLineAssets.setText(nativeAd.getHeadline());
        }

        iconAssets.setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() != null) {
            body.setText(nativeAd.getBody());
        } else {
            //invisble body so other assets fill the appropriate spaces
            body.setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getCallToAction() != null) { //if call to action is available
            callToAction.setText(nativeAd.getCallToAction());
            callToAction.setTextColor(DensityUtils.getColor(context, ResourceIdsPrimary.callToActionTextColor));
        } else {
            callToAction.setVisibility(View.INVISIBLE); // setting the button visibility to invisible to fill space appropriately
        }

        // GONE frees the icon's space, unlike INVISIBLE for the body and the call to action, which
        // keep theirs.
        if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
            mainImage.setImageDrawable(nativeAd.getIcon().getDrawable()); // Set the image
        } else {
            // Make sure the icon view is gone
            mainImage.setVisibility(View.GONE);
        }

        if (isFacebookMediation) {
            if (nativeAd.getAdvertiser() != null) {
                headLineAssets.setText(nativeAd.getAdvertiser());
            } else {
                headLineAssets.setVisibility(View.INVISIBLE);
            }
        }
        // Allocate a NativeAdView object and store the views of the ad in it
        NativeAdView adViewAdmob = new NativeAdView(context);

        //Register the view used for each individual asset.
        if (!isFacebookMediation) {
            adViewAdmob.setHeadlineView(headLineAssets);
            adViewAdmob.setIconView(mainImage);
            adViewAdmob.setBodyView(body);
        }

        adViewAdmob.setMediaView(iconAssets);
        adViewAdmob.setCallToActionView(callToAction);
        adViewAdmob.setNativeAd(nativeAd);

        //Populate the adViewAdmob object with the populated adView
        adViewAdmob.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // The inflated layout goes inside the NativeAdView, which fills the parent's width and
        // wraps its content height; createCompactAdView fills both dimensions instead.
        adViewAdmob.addView(adView);

        return adViewAdmob;
    }

    /**
     * Identity conversion, so that map can pass the NativeAdView on as a plain View.
     */
    public static View toView(NativeAdView adView) {
        return adView;
    }


    private void reportImpression(View view) {
        // The delay is the time since the ad loaded. Example: with showTime at 10000 ms of elapsed
        // realtime and the view built at 12500 ms, 2500 is logged.
        AdTracker.logAdShow("native", getNetworkName(true), adUnit, adSource, SystemClock.elapsedRealtime() - showTime);
    }

    private void markClicked(View view) {
        shown = true;
    }

    /**
     * Tags the view "VIDEO" when the ad carries video, and posts VideoAdEndEvent when that video
     * ends. A show is logged only on the first display after a load, because the last step sets
     * shown.
     */
    public Observable loadVideoView(Context context, String placement) {
        return Observable.just(placement)
                .doOnNext(this::setPlacementId)
                .zipWith(Observable.just(context), this::createCompactAdView)
                .map(AdmobNativeAd::asView)
                .doOnNext(new io.reactivex.rxjava3.functions.Consumer<View>() {
                    @Override
                    public void accept(View view) {
                        MediaContent mediaContent = nativeAd.getMediaContent();
                        boolean hasVideoContent = mediaContent != null && mediaContent.hasVideoContent();
                        LogUtil.debug("JTAdTracker", "admob native ad hasVideoContent=" + hasVideoContent);
                        if (hasVideoContent) {
                            view.setTag("VIDEO");
                            mediaContent.getVideoController()
                                    .setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                        @Override
                                        public void onVideoEnd() {
                                            EventBus.post(new VideoAdEndEvent());
                                        }
                                    });
                        }
                    }
                })
                .doOnNext(this::reportIfUnclicked)
                .doOnNext(this::markImpressed);
    }

    public static View asView(NativeAdView adView) {
        return adView;
    }

    /**
     * Unlike reportImpression, this skips the log when shown is already true, so redisplaying the
     * same ad is counted once until destroyNativeAd resets shown.
     */
    private void reportIfUnclicked(View view) {
        if (!shown) {
            AdTracker.logAdShow("native", getNetworkName(true), adUnit, adSource, SystemClock.elapsedRealtime() - showTime);
        }
    }

    private void markImpressed(View view) {
        shown = true;
    }

    /**
     * Binds the same assets as createNativeAdView, but always uses the full layout. It also styles
     * the call-to-action as a button, gives the wrapper the id adNativeView, and checks the config
     * before registering the call-to-action for clicks.
     */
    private NativeAdView createCompactAdView(String placement, Context context) {
        View adView = View.inflate(
                context,
                ResourceIds2.nativeAdFullLayout,
                null
        );


        // Bind the assets to the view.
        MediaView mainImage = adView.findViewById(ViewIds.adMedia);
        // Here mainImage holds the MediaView and iconAssets the app icon, the reverse of the
        // naming in createNativeAdView.
        ImageView iconAssets = adView.findViewById(ViewIds.adAppIcon);
        TextView headLineAssets = adView.findViewById(ViewIds.adHeadline);
        TextView body = adView.findViewById(ViewIds.adBody);
        TextView callToAction = adView.findViewById(ViewIds.adCallToAction);

        boolean isFacebookMediation = isFacebookMediation();

        // Attach the assets and their content to their respective views
        if (!isFacebookMediation) {
            headLineAssets.setText(nativeAd.getHeadline());
        }
        mainImage.setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() != null) {
            body.setText(nativeAd.getBody());

        } else {
            // invisble body so other assets fill the appropriate spaces
            body.setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getCallToAction() != null) { // if call to action is available
            callToAction.setText(nativeAd.getCallToAction());
            ViewExtKt.setDefaultPositiveFillButtonBackground(callToAction);
        } else {
            // setting the button visibility to invisible to fill space appropriately
            callToAction.setVisibility(View.INVISIBLE);
        }

        if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {

            iconAssets.setImageDrawable(nativeAd.getIcon().getDrawable()); // Set the image
        } else {
            // Make sure the icon view is gone
            iconAssets.setVisibility(View.GONE);
        }

        if (isFacebookMediation) {
            if (nativeAd.getAdvertiser() != null) {
                headLineAssets.setText(nativeAd.getAdvertiser());

            } else {
                headLineAssets.setVisibility(View.INVISIBLE);
            }
        }
        // Allocate a NativeAdView object and store the views of the ad in it
        NativeAdView adViewAdmob = new NativeAdView(context);
        adViewAdmob.setId(ViewIds.adNativeView);

        // Register the view used for each individual asset.
        if (!isFacebookMediation) {
            adViewAdmob.setHeadlineView(headLineAssets);
            adViewAdmob.setIconView(iconAssets);
            adViewAdmob.setBodyView(body);
        }

        adViewAdmob.setMediaView(mainImage);
        // Facebook mediated ads only get a clickable call to action unless the config disables it
        if (!isFacebookMediation || !ConfigManager.shouldDisableFbLaunchAdClick()) {
            adViewAdmob.setCallToActionView(callToAction);
        }
        adViewAdmob.setNativeAd(nativeAd);

        //Populate the adViewAdmob object with the populated adView
        adViewAdmob.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        adViewAdmob.addView(adView);

        return adViewAdmob;
    }

    private void setPlacementId(String placementId) {
        adSource = placementId;
    }

    /**
     * Gives false when no ad is held. For an empty track it gives true only if the ad is not yet
     * shown; otherwise it tests whether the track equals adSource. Example: with adSource "home"
     * and shown true, "" gives false, "home" true and "tab" false.
     */
    public Observable<Boolean> checkAvailable(String placement) {
        if (nativeAd == null) {
            return Observable.just(false);
        }
        if (TextUtils.isEmpty(placement)) {
            return Observable.just(!shown);
        }
        return Observable.just(placement.equals(adSource));
    }

    /**
     * Destroys the ad whatever placement is, since placement only picks the log line. With no ad
     * held it returns false and changes nothing. Clearing shown lets the next loaded ad log its
     * first show.
     */
    public Observable<Boolean> destroyNativeAd(String placement) {
        if (nativeAd == null) {
            return Observable.just(false);
        }
        if (TextUtils.isEmpty(placement)) {
            LogUtil.debug("JTAdTracker", "destroy admob native ad");
        } else {
            LogUtil.debug("JTAdTracker", "release admob native ad, from=" + placement);
        }
        nativeAd.destroy();
        nativeAd = null;
        shown = false;
        return Observable.just(true);
    }

    public final boolean isFacebookMediation() {
        // Requires a loaded ad; a missing response info or an empty adapter class name counts as
        // not mediated.
        ResponseInfo responseInfo = nativeAd.getResponseInfo();
        if (responseInfo == null) {
            return false;
        }
        String netName = responseInfo.getMediationAdapterClassName();
        if (TextUtils.isEmpty(netName)) {
            return false;
        }
        return netName.contains("Facebook");
    }

    /**
     * Example: with mediationFlag 2 and requestTime true the name is "google." followed by the
     * adapter class name. With requestTime false or mediationFlag 0 it is "google", and nativeAd
     * is never read.
     */
    public final String getNetworkName(boolean requestTime) {
        if (!requestTime || mediationFlag == 0) {
            return "google";
        }
        return "google." + nativeAd.getResponseInfo().getMediationAdapterClassName();
    }
}
