/*
 * Shows the benefit guide through a tagged fragment with no view and turns what it reports into an
 * Observable of ResultCode. Each constructor reduces to a FragmentManager, and a cached provider
 * finds or adds the one fragment under this launcher's tag. Every createFlow overload and alias
 * fills in defaults and ends in the ten-argument createFlow, which packs the options into a
 * Bundle. On subscription that method gives the fragment a new PublishSubject, launches the guide
 * with the Bundle and then relays whatever the fragment sends on that subject.
 */
package app.vip

import android.os.SystemClock
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class BenefitGuideLauncher {

    private val fragmentProvider: Provider

    /**
     * Read from the uptime clock on first use and then fixed, so every lookup and add by this
     * launcher uses one tag; launchers first used in different milliseconds get different tags.
     */
    private val fragmentTag by lazy { createTag() }

    /**
     * Returns Any?, so each use in createFlow casts the result back to JTVipBenefitGuideFragment.
     */
    interface Provider {
        fun get(): Any?
    }

    constructor(activity: FragmentActivity) :
            this(activity.supportFragmentManager)
    /**
     * The guide is hosted in this fragment's own child manager, not in the activity's manager.
     */
    constructor(fragment: Fragment) :
            this(fragment.childFragmentManager)

    constructor(fragmentManager: FragmentManager) {
        // The provider only keeps the manager; no fragment is looked up or added until its first
        // get.
        fragmentProvider = createProvider(fragmentManager)
    }

    /**
     * Provide a identifier for fragment
     */
    private fun createTag() = SystemClock.elapsedRealtime().toString()

    /**
     * Create a lazy fragment provider of [fragmentManager]
     */
    private fun createProvider(fragmentManager: FragmentManager) = object : Provider {
        // Set by the first get, so later calls skip both the tag lookup and the transaction.
        private var fragment: JTVipBenefitGuideFragment? = null

        // Synchronized on the provider, so two concurrent first calls cannot both add a fragment.
        @Synchronized
        override fun get(): JTVipBenefitGuideFragment = fragment ?: findOrCreateFragment(fragmentManager).also { fragment = it }
    }

    /**
     * Find existing fragment in [fragmentManager]
     * @return null if not found
     */
    private fun findFragment(fragmentManager: FragmentManager): JTVipBenefitGuideFragment? {
        // Null when no fragment carries the tag, which sends findOrCreateFragment down its adding
        // branch.
        return fragmentManager.findFragmentByTag(fragmentTag) as JTVipBenefitGuideFragment?
    }

    /**
     * Create a fragment if not found
     * @see findFragment
     */
    private fun findOrCreateFragment(fragmentManager: FragmentManager): JTVipBenefitGuideFragment {
        var fragment = findFragment(fragmentManager)
        if (fragment == null) {
            fragment = JTVipBenefitGuideFragment()
            // commitNow attaches the fragment before this returns, so the next findFragment sees
            // it; the state-loss variant lets it run even after the host has saved its state.
            fragmentManager
                .beginTransaction()
                .add(fragment, fragmentTag)
                .commitNowAllowingStateLoss()
        }
        return fragment
    }

    /**
     * Create member benefit guide fragment
     */
    fun createFlow(
        from: String,
        skipBenefitGuide: Boolean,
        type: String?,
        enableCancel: Boolean,
        showSkip: Boolean,
        showCurrentMemberTypeOnly: Boolean,
        autoExitAfterPurchased: Boolean,
        autoExitAfterGetMemberShip: Boolean,
        createFamilyAfterPurchasedFamily: Boolean,
    ): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide, type, enableCancel, showSkip, showCurrentMemberTypeOnly, autoExitAfterPurchased, autoExitAfterGetMemberShip, createFamilyAfterPurchasedFamily, false)

    /**
     * Create member benefit guide fragment
     */
    fun createFlow(
        from: String,
        skipBenefitGuide: Boolean,
        type: String?,
        enableCancel: Boolean,
        showSkip: Boolean,
        showCurrentMemberTypeOnly: Boolean,
    ): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide, type, enableCancel, showSkip, showCurrentMemberTypeOnly, true, false, true, false)

    /**
     * Beyond the six display options only autoExitAfterPurchased is passed through; the membership
     * exit stays off and family creation stays on.
     */
    fun createFlow(
        from: String,
        skipBenefitGuide: Boolean,
        type: String?,
        enableCancel: Boolean,
        showSkip: Boolean,
        showCurrentMemberTypeOnly: Boolean,
        autoExitAfterPurchased: Boolean,
    ): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide, type, enableCancel, showSkip, showCurrentMemberTypeOnly, autoExitAfterPurchased, false, true, false)

    /**
     * From enableCancel onward these are the same defaults as the one-argument form.
     */
    fun createFlow(
        from: String,
        skipBenefitGuide: Boolean,
        type: String?,
    ): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide, type, true, false, false, true, false, true, false)

    /**
     * The defaults are: guide shown, no type, cancelable, no skip button, all types, exit after
     * purchase, no exit after membership, create family and no horizontal animation.
     */
    fun createFlow(
        from: String
    ): Observable<ResultCode> =
        createFlow(from, false, null, true, false, false, true, false, true, false)

    fun createFlow(
        from: String,
        skipBenefitGuide: Boolean,
    ): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide, null, true, false, false, true, false, true, false)

    /** [createFlow] with its defaults, typed by what the guide reports: its [ResultCode]s. */
    @Suppress("UNCHECKED_CAST")
    fun buildFlow(from: String): Observable<ResultCode> = createFlow(from) as Observable<ResultCode>

    /** [createFlow] under the names that other callers use. */
    fun createFlowWithPurchaseOptions(from: String, skipBenefitGuide: Boolean): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide)

    fun createFlowSkippable(from: String, skipBenefitGuide: Boolean): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide)

    fun createFlowWithPurchaseOptions(from: String): Observable<ResultCode> = createFlow(from)

    /** For one membership type; autoShowPurchase goes straight to the purchase page. */
    fun createFlowWithPurchaseOptions(from: String, vipType: String?, autoShowPurchase: Boolean): Observable<ResultCode> =
        createFlow(from, autoShowPurchase, vipType)

    fun createFlowWithType(from: String, skipBenefitGuide: Boolean, type: String?): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide, type)

    fun launch(from: String): Observable<ResultCode> = createFlow(from)

    fun launch(from: String, skipBenefitGuide: Boolean, type: String?): Observable<ResultCode> =
        createFlow(from, skipBenefitGuide, type)

    /**
     * The app-launch entry: showGuideEvenNotVipClick shows the benefit guide though no VIP button
     * was clicked (otherwise the purchase page comes first). isNeedSignInPermission is taken as
     * its caller hands it; no screen of the flow reads it.
     */
    fun launch(from: String, isNeedSignInPermission: Boolean, showGuideEvenNotVipClick: Boolean): Observable<ResultCode> =
        createFlow(from, !showGuideEvenNotVipClick)

    /**
     * Returns a cold Observable, so no fragment is touched until subscription. For example,
     * createFlow("home") builds a Bundle with arg_from "home", arg_type null, arg_cancelable,
     * arg_auto_exit_after_purchased and arg_create_family_after_purchased_family true, and every
     * other flag false.
     */
    fun createFlow(
        from: String,
        skipBenefitGuide: Boolean,
        type: String?,
        enableCancel: Boolean,
        showSkip: Boolean,
        showCurrentMemberTypeOnly: Boolean,
        autoExitAfterPurchased: Boolean,
        autoExitAfterGetMemberShip: Boolean,
        createFamilyAfterPurchasedFamily: Boolean,
        horizontalAnimation: Boolean,
    ) = Observable
        .just(bundleOf(
            "arg_from" to from,
            "arg_type" to type,
            "arg_cancelable" to enableCancel,
            "arg_skip_benefit_guide" to skipBenefitGuide,
            "arg_show_skip" to showSkip,
            "arg_show_selected_type_only" to showCurrentMemberTypeOnly,
            "arg_auto_exit_after_purchased" to autoExitAfterPurchased,
            "arg_auto_exit_after_get_member_ship" to autoExitAfterGetMemberShip,
            "arg_create_family_after_purchased_family" to createFamilyAfterPurchasedFamily,
            "arg_horizontal_animation" to horizontalAnimation,
        ))
        .doOnNext {
            val fragment = fragmentProvider.get() as JTVipBenefitGuideFragment
            // Each subscription replaces the fragment's earlier subject, so a previous flow's
            // subscriber stays on the old subject and gets none of this flow's results.
            fragment.callback = PublishSubject.create()
        }
        .doOnNext {
            val fragment = fragmentProvider.get() as JTVipBenefitGuideFragment
            // Runs after the callback is set, so the guide reports to the subject that flatMap
            // subscribes to next.
            fragment.launchBenefitGuide(it)
        }
        .flatMap {
            val fragment = fragmentProvider.get() as JTVipBenefitGuideFragment
            // The flow ends only when the fragment completes or errors this subject; until then it
            // stays open.
            fragment.callback!!
        }

    companion object
}

/** Runs a purchase flow whose result no one waits for. */
fun Observable<ResultCode>.start(): io.reactivex.rxjava3.disposables.Disposable = subscribe()
