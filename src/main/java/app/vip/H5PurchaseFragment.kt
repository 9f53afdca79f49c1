/*
 * A headless fragment that opens a web pay page for a result and turns what the page returns into
 * events on a PublishSubject that the caller assigns to callback. loadPayUrl starts
 * BridgeWebViewActivity with the JSON payload. onActivityResult reads the JSON result extra and
 * routes it to succeed or fail. The callback must be set before the result comes back, or the
 * outcome goes nowhere.
 */
package app.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.errors.ErrorCodeException
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.purchase.H5PayResult
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity
import json.JsonParser
import io.reactivex.rxjava3.subjects.PublishSubject

class H5PurchaseFragment : Fragment() {
    var callback: PublishSubject<H5PayResult>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance across configuration changes, so the callback field survives while
        // the pay page is open.
        retainInstance = true
    }

    fun loadPayUrl(json: String) {
        BaseActivity.launchIntentForResult(
            this, BridgeWebViewActivity.createIntent(
                requireContext(), "https://h5.example/pay/",
                null, TAG, 0, json
            ), REQUEST_WEBVIEW
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled activity result and a "cancel" result from the page both end in the same
        // error code, -157, so subscribers see a single cancel error either way.
        if (resultCode == Activity.RESULT_CANCELED) {
            fail(ErrorCodeException(-157, "USER_CANCELED"))
            return
        }
        val result: H5PayResult =
            JsonParser.fromJson(
                data!!.getStringExtra("extra_purchase_result"),
                H5PayResult::class.java
            ) as H5PayResult
        // Only "ok" counts as success; "cancel" gives -157, and any other value gives -161
        // carrying the page's error text.
        when(result.result) {
            "ok" -> succeed(result)
            "cancel" -> fail(
                ErrorCodeException(-157, "USER_CANCELED")
            )
            else -> fail(
                ErrorCodeException(
                    -161, result.error
                )
            )
        }
    }

    /**
     * Does nothing when no callback is set.
     */
    fun fail(ex: Throwable) {
        callback?.onError(ex)
    }

    /**
     * Emits the single result and then completes; a terminated subject emits nothing further, so
     * each purchase needs a new subject.
     */
    fun succeed(result: H5PayResult) {
        callback?.onNext(result)
        callback?.onComplete()
    }

    companion object {
        private const val TAG = "RxH5PurchaseFragment"
        private const val REQUEST_WEBVIEW = 101
    }
}
