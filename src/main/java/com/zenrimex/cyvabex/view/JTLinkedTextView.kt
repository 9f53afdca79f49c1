/*
 * Makes a text view that detects web URLs and phone numbers and handles their clicks itself. Both
 * click paths first ask an optional interceptor whether to skip the click. They then wait for the
 * parental-control check from ProHelper before acting. A web link goes to the in-app link handler,
 * and the web view opens only if that handler declines it. A phone number opens a dialog to call,
 * text or copy it.
 */
package com.zenrimex.cyvabex.view

import android.content.Context
import android.text.util.Linkify
import android.util.AttributeSet
import androidx.fragment.app.FragmentActivity
import app.analytics.events.LinkTracker
import app.context.findActivity
import app.dialog2.BasicSingleSelectDialogs
import app.res.StringIds
import app.ui.helpers.ClipboardUtils
import app.util2.AppLinkHandler
import app.util2.IntentUtils2
import com.cyvabex.ui.CallHelper
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.dialog.BasicSingleSelectDialogFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.WebViewActivity
import com.qmuiteam.qmui.widget.textview.QMUILinkTextView

class JTLinkedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : QMUILinkTextView(context, attrs), QMUILinkTextView.OnLinkClickListener {

    init {
        // Only web URLs and phone numbers are set in this mask, so detection of other link types
        // is not requested here.
        setAutoLinkMaskCompat(Linkify.WEB_URLS or Linkify.PHONE_NUMBERS)
        // The view registers itself, so its own callbacks below receive every link click.
        setOnLinkClickListener(this)
    }

    /**
     * Recomputed on each read; the cast throws if the context's activity is not a
     * FragmentActivity.
     */
    private val activity: FragmentActivity
        get() = context.findActivity() as FragmentActivity

    /**
     * When this returns true, web and phone clicks are dropped before any tracking or parental
     * check.
     */
    var onLinkInterceptor: LinkInterceptor? = null

    interface LinkInterceptor {
        fun isIntercepted(): Boolean
    }

    override fun onWebUrlLinkClick(url: String) {
        if (onLinkInterceptor?.isIntercepted() == true) {
            return
        }

        LinkTracker.linkClick()
        // Read once, so every lambda in the chain uses the same activity.
        val activity = activity

        // firstOrError takes only the first parental-control approval; if the check ends with no
        // approval or fails, it is tracked as a failure and ends quietly. An error from
        // handleWebLink counts as unhandled (false), so the web view still opens.
        ProHelper.getInstance()
            .requestParentalControl(activity, JTKidsParentControlManager.JTKidsParentControlFrom.ClickLink)
            .doOnNext { LinkTracker.linkClickOk() }
            .firstOrError()
            .toObservable()
            .doOnError { LinkTracker.linkClickFail() }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .flatMap { AppLinkHandler.handleWebLink(activity, url).onErrorReturnItem(false) }
            // Only open the web view when no in-app link handled the URL
            .filter { appLinkHandled -> !appLinkHandled }
            .doOnNext { WebViewActivity.start(activity, BaseWebViewActivity.fromUrl(url)) }
            .subscribe()
    }

    override fun onMailLinkClick(mailAddress: String) {

    }

    override fun onTelLinkClick(phoneNumber: String) {
        if (onLinkInterceptor?.isIntercepted() == true) {
            return
        }

        val activity = activity

        // Without firstOrError, each emission of the parental check shows a new dialog; errors
        // from the check or the dialog are swallowed.
        ProHelper.getInstance()
            .requestParentalControl(
                activity,
                JTKidsParentControlManager.JTKidsParentControlFrom.ClickPhone
            )
            .flatMap {
                val items = arrayListOf(
                    BasicSingleSelectDialogFragment.ItemData(1, activity.getString(StringIds.callPhoneOption)),
                    BasicSingleSelectDialogFragment.ItemData(2, activity.getString(StringIds.smsOption)),
                    BasicSingleSelectDialogFragment.ItemData(3, activity.getString(StringIds.copyOption))
                )

                BasicSingleSelectDialogs.createForActivity(activity, items, phoneNumber)
                    .doOnNext {
                        // Ids match the items list: 1 calls, 2 sends SMS, and any other id, here
                        // 3, copies the number.
                        when (it) {
                            1 -> {
                                CallHelper.callPhoneNumber(activity, phoneNumber)
                            }
                            2 -> {
                                IntentUtils2.sendSms(activity, phoneNumber)
                            }
                            else -> {
                                ClipboardUtils.copyToClipboard(phoneNumber, activity)
                            }
                        }
                    }
            }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .subscribe()
    }

    companion object
}
