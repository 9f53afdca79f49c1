/*
 * A headless fragment that opens the purchase support activity and passes its result code back
 * through an Rx subject. onCreate registers the result launcher, launchBenefitGuide starts the
 * activity with the caller's extras, and handleResult removes the fragment and then completes the
 * subject. The fragment must reach onCreate before launchBenefitGuide runs, because the launcher
 * is lateinit.
 */
package app.vip

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.res.R
import com.zenrimex.cyvabex.vip.JTVipPurchaseSupportActivity
import io.reactivex.rxjava3.subjects.PublishSubject

class PurchaseSupportFragment : Fragment() {
    var callback: PublishSubject<ResultCode>? = null

    private lateinit var activityResultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            handleResult(it)
        }
    }

    override fun onDestroy() {
        activityResultLauncher.unregister()
        super.onDestroy()
    }

    fun launchBenefitGuide(args: Bundle) {
        launch(requireActivity(), args, activityResultLauncher)
    }

    private fun handleResult(result: ActivityResult) {
        // commitAllowingStateLoss lets the fragment be removed even after the host's state has
        // been saved, when commit would throw.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        // If no callback is set, the result code is dropped with nothing emitted.
        callback?.onNext(ResultCode(result.resultCode))
        callback?.onComplete()
    }

    companion object {
        fun launch(
            activity: FragmentActivity,
            args: Bundle,
            launcher: ActivityResultLauncher<Intent>
        ) {
            val i = Intent(
                activity, JTVipPurchaseSupportActivity::class.java
            ).putExtras(args)
            launcher.launch(i)
            // getBoolean returns false when the key is missing, so the vertical animation is the
            // default.
            if (args.getBoolean("arg_horizontal_animation")) {
                activity.overridePendingTransition(
                    R.anim.anim_purchase_horizontal_enter,
                    R.anim.anim_purchase_horizontal_exit
                )
            } else {
                activity.overridePendingTransition(
                    R.anim.anim_purchase_vertical_enter,
                    R.anim.anim_purchase_vertical_exit
                )
            }
        }
    }
}

/** The headless fragment that runs the benefit guide and purchase screen for a result. */
typealias JTVipBenefitGuideFragment = PurchaseSupportFragment
