/*
 * Shows a dialog when a picked video is longer than five minutes and the user is not VIP, and
 * tells the caller synchronously whether the pick may go ahead. The companion checks return true
 * to allow the pick, or false after starting the dialog. For a blocked pick, the dialog result
 * arrives later through an Observable that creates and shows the dialog on subscribe. That
 * Observable links to the dialog through the shared listener field, which LimitObserver sets and
 * clears. The buttons set limitReached, and onDismiss reports it once; a true result chains into
 * the BenefitGuideLauncher flow.
 */
package app.dialog

import app.analytics.events.LongVideoTracker
import app.analytics.events.PayTracker
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.view.VipBadgeSpan
import com.cyvabex.R
import com.cyvabex.databinding.DialogFragmentLongVideoLimitBinding
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.android.MainThreadDisposable
import app.util2.ActivityUtil
import app.util2.MessageUtils
import app.binding2.ViewBindingDelegate
import app.vip.BenefitGuideLauncher
import app.vip.VipGate

class LongVideoLimitDialog : BaseConfirmDialogFragment() {

    private val binding: DialogFragmentLongVideoLimitBinding by ViewBindingDelegate()

    private var listener: LimitListener? = null

    /**
     * Lazy, so the arguments are read only after subscribeActual has set them; requireArguments
     * throws if the dialog is created without a bundle.
     */
    private val maxFreeMinutes by lazy { requireArguments().getInt(EXTRA_MAX_FREE_DURATION, DEFAULT_MAX_FREE_MINUTES) }
    /**
     * The default of -1 means no premium tier; every branch below tests for a value above zero.
     */
    private val maxPremiumMinutes by lazy { requireArguments().getInt(EXTRA_MAX_PREMIUM_DURATION, -1) }

    private var limitReached = false
    override fun getLayoutId() = R.layout.dialog_fragment_long_video_limit

    override fun getTrackFrom(): String {
        return ""
    }

    /**
     * Any dismissal reports a result, including back press or an outside tap; those report false
     * unless a button already set true.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onResult(limitReached)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 内容布局
        binding.tvTitle.text = getString(R.string.long_video_limit_title, maxFreeMinutes)
        val blueVip = binding.tvSubtitle
        val description = SpannableStringBuilder()
        val size = ActivityUtil.dpToPx(this, 16f)
        val icon = AppCompatResources.getDrawable(view.context, R.drawable.vip_icon_vip)!!.apply {
            setBounds(0, 0, size, size)
        }
        // The "##" marker is put first, so index is always 0 and the span covers characters 0 to
        // 2. VipBadgeSpan is given the 16dp icon for those two characters.
        val flag = "##"
        val text = if (maxPremiumMinutes > 0) getString(R.string.long_video_premium_limit_title, maxPremiumMinutes) else getString(R.string.long_video_moments_limit_title)
        val flagText = "$flag$text"
        val index = flagText.indexOf(flag)
        description.append(flagText)
        description.setSpan(VipBadgeSpan(icon), index, index + flag.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        blueVip.text = description
        // 根据限制设置
        if (maxPremiumMinutes > 0) {
            binding.tvMessage.text = getString(R.string.long_video_free_limit, maxFreeMinutes, maxPremiumMinutes)
            binding.btnSendGift.text = getString(R.string.long_video_premium_action)
        } else {
            binding.tvMessage.text = getString(R.string.long_video_moments_limit, maxFreeMinutes)
            binding.btnSendGift.text = getString(R.string.long_video_moments_action)
        }
        binding.btnSendGift.setOnClickListener {
            // True means the user chose the paid action, so the caller's chain continues into the
            // benefit flow.
            limitReached = true
            dismiss()
        }
        binding.btnPersonal.setOnClickListener {
            limitReached = false
            dismiss()
        }
    }

    fun interface LimitListener {
        fun onResult(limitReached: Boolean)
    }

    private class LimitObserver(
        private val fragment: LongVideoLimitDialog,
        private val observer: Observer<in Boolean>
    ) : MainThreadDisposable(), LimitListener {

        /**
         * The result is emitted at most once and then completes. Calls after disposal are dropped,
         * so a late dismiss sends nothing.
         */
        override fun onResult(limitReached: Boolean) {
            if (!isDisposed()) {
                observer.onNext(limitReached)
                observer.onComplete()
            }
        }

        override fun onDispose() {
            // This clears the fragment's reference so the dialog stops calling into a disposed
            // subscriber.
            fragment.listener = null
        }
    }

    private class LongVideoLimitObservable(
        private val fm: FragmentManager,
        private val freeMinutes: Int = DEFAULT_MAX_FREE_MINUTES,
        private val premiumMinutes: Int = -1
    ) : Observable<Boolean>() {
        /**
         * Each subscription shows a new dialog instance, so subscribing twice shows two dialogs.
         */
        override fun subscribeActual(observer: Observer<in Boolean>) {
            val fragment = LongVideoLimitDialog().apply {
                arguments = bundleOf(
                    EXTRA_MAX_FREE_DURATION to freeMinutes,
                    EXTRA_MAX_PREMIUM_DURATION to premiumMinutes
                )
            }
            fragment.show(fm, FRAGMENT_TAG)
            val limitObserver = LimitObserver(fragment, observer)
            observer.onSubscribe(limitObserver)
            fragment.listener = limitObserver
        }
    }

    companion object {

        private const val FRAGMENT_TAG = "JTLongVideoLimitDialogFragment"

        private const val EXTRA_MAX_FREE_DURATION = "max_free_minutes"

        private const val EXTRA_MAX_PREMIUM_DURATION = "max_premium_minutes"

        private const val DEFAULT_MAX_FREE_MINUTES = 5

        /**
         * 检查免费用户视频时长
         * @return 是否放行
         */
        fun checkAndShow(mediaFile: MediaFile, fm: FragmentManager): Boolean {
            // The threshold is 5 * 60 * 1000 = 300000, so a duration of 301000 takes this branch
            // and 300000 does not. Only sourceType 0 is checked here.
            if (mediaFile.getSourceType() == 0 &&
                mediaFile.isVideo() &&
                mediaFile.getDuration() > DEFAULT_MAX_FREE_MINUTES * 60 * 1000L
            ) {
                LongVideoTracker.trackLongVideoClick()
                if (VipGate.isVip()) {
                    LongVideoTracker.trackLongVideoResult("ok")
                    return true
                } else {
                    LongVideoTracker.trackLongVideoResult("purchase")
                    // The method returns false without waiting; the dialog choice is handled later
                    // in this chain. A false choice is tracked as cancel and then filtered out.
                    LongVideoLimitObservable(fm)
                        .doOnNext {
                            if (!it) {
                                LongVideoTracker.trackLongVideoPayResult("cancel")
                            }
                        }
                        .filter { it } // 忽略取消选择的点击
                        .flatMap {
                            val dialog = BenefitGuideLauncher(fm)
                            val trackFromName = PayTracker.formatFrom("longVideo", "im")
                            dialog.buildFlow(trackFromName).doOnNext {
                                LongVideoTracker.trackLongVideoPayResult(it.describe())
                            }
                        }
                        .subscribe()
                    return false
                }
            }
            return true
        }

        /**
         * This is the same check under a second name, with identical results.
         */
        fun checkCanSelect(mediaFile: MediaFile, fm: FragmentManager): Boolean = checkAndShow(mediaFile, fm)

        /** The premium check, under the name that the moment video picker uses. */
        fun checkVideoDuration(mediaFile: MediaFile, fm: FragmentManager): Boolean = checkPremiumLimit(mediaFile, fm)

        /**
         * 检查Premium用户视频时长
         * @return 是否放行
         */
        fun checkPremiumLimit(mediaFile: MediaFile, fm: FragmentManager): Boolean {
            // Unlike checkAndShow, this does not test sourceType. A 7-minute video (420000) goes
            // on to the VIP check, and a 12-minute one (720000) is rejected at the next check.
            if (mediaFile.isVideo() &&
                mediaFile.getDuration() > DEFAULT_MAX_FREE_MINUTES * 60 * 1000L) {
                LongVideoTracker.trackLongVideoClick()
                // Anything above 600000 is refused for everyone, VIP included, with an error
                // message and no dialog.
                if (mediaFile.getDuration() > 10 * 60 * 1000L) {
                    LongVideoTracker.trackLongVideoResult("limit")
                    MessageUtils.showErrorMessage(JTApp.context.getString(R.string.prm_video_upload_limit, 10))
                    return false
                }
                if (VipGate.isVip()) {
                    LongVideoTracker.trackLongVideoResult("ok")
                    return true
                } else {
                    LongVideoTracker.trackLongVideoResult("purchase")
                    // premiumMinutes = 10 makes the dialog use the premium texts and button label.
                    LongVideoLimitObservable(fm, premiumMinutes = 10)
                        .doOnNext {
                            if (!it) {
                                LongVideoTracker.trackLongVideoPayResult("cancel")
                            }
                        }
                        .filter { it } // 忽略取消选择的点击
                        .flatMap {
                            val dialog = BenefitGuideLauncher(fm)
                            val trackFromName = PayTracker.formatFrom("longVideo", "moments")
                            dialog.buildFlow(trackFromName).doOnNext {
                                LongVideoTracker.trackLongVideoPayResult(it.describe())
                            }
                        }
                        .subscribe()
                    return false
                }
            }
            return true
        }
    }


}
