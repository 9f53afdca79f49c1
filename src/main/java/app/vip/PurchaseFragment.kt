/*
 * A headless, retained fragment that starts the out-call VIP activity for a result. It passes the
 * outcome to whatever subject its owner has placed in subscriber.
 */
package app.vip

import android.content.Intent
import android.os.Bundle
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.vip.OutCallVipSupportActivity
import io.reactivex.rxjava3.subjects.PublishSubject

class PurchaseFragment : Fragment() {

    var subscriber: PublishSubject<Boolean>? = null

    @UiThread
    fun startOutCallVip(args: Bundle) {
        val intent = Intent(requireContext(), OutCallVipSupportActivity::class.java).putExtras(args)

        BaseActivity.launchIntentForResult(
            this,
            intent,
            REQUEST_CODE_OUT_CALL_VIP
        )
    }

    /**
     * Emits once and then completes. With no subject set, the result is dropped.
     */
    fun notifyPurchaseResult(purchaseResult: Boolean) {
        subscriber?.onNext(purchaseResult)

        subscriber?.onComplete()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A null intent and a missing extra both count as false.
        notifyPurchaseResult(data?.getBooleanExtra(KEY_PURCHASE_RESULT, false) == true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retained so that the subject set by the helper survives configuration changes along with
        // the fragment.
        retainInstance = true
    }

    companion object {
        private const val REQUEST_CODE_OUT_CALL_VIP = 201
        private const val KEY_PURCHASE_RESULT = "extra_purchase_result"
    }

}
