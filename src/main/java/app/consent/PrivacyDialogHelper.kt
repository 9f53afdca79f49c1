/*
 * Tracks privacy consent as an integer policy version kept in AppSettings, where any positive
 * value counts as agreed. showPrivacyDialog asks for consent and either runs onPrivacyAgreed or
 * closes the activity, while showAgreeConfirm only reports a confirmation to its caller.
 * onPrivacyAgreed starts the services that wait for consent and stores the version last.
 * buildClickableTerms turns the two term titles in a text into links that open web pages, and the
 * dialogs and setupTermsView all share it.
 */
package app.consent

import account.store.AppSettings
import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ads.consent.AdsConsent
import app.analytics.events.AnalyticsTracker
import app.analytics.events.EventTracker
import app.config.ConfigManager
import crashlog.Logger
import app.dialog2.ConfirmDialog
import app.res.ResourceIdsPrimary
import app.res.StringIds
import app.system.AppInitializer
import app.system.MtcDelegate
import app.util2.DensityUtils
import app.util2.StoreChannel
import app.VersionChecker
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.helpers.JusHelper
import com.zenrimex.cyvabex.webview.WebViewActivity

object PrivacyDialogHelper {

    @JvmStatic
    fun isPrivacyAgreed(): Boolean {
        // A stored version of zero or below means not agreed.
        return getAgreedPolicyVersion() > 0
    }

    /**
     * The name the splash screen reads consent under.
     */
    @JvmStatic
    fun isAgreed(): Boolean = isPrivacyAgreed()

    fun getAgreedPolicyVersion() = AppSettings.getInt("key_agreed_privacy_policy_version")

    @JvmStatic
    fun showPrivacyDialog(activity: FragmentActivity) {
        // The format string's single argument is the app name. The text contains the same two
        // title strings passed below, so that they can be found and made clickable.
        val content = String.format(
            "%1\$s \u975e\u5e38\u91cd\u89c6\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\u4fdd\u62a4\uff0c\u7279\u5c31\u300a\u7528\u6237\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b\u5411\u60a8\u8bf4\u660e\u5982\u4e0b\uff1a\n1\u3001\u4e3a\u5411\u60a8\u63d0\u4f9b\u7ebf\u4e0a\u901a\u8baf\u3001\u534f\u540c\u76f8\u5173\u57fa\u672c\u529f\u80fd\uff0c\u6211\u4eec\u4f1a\u6536\u96c6\u3001\u4f7f\u7528\u5fc5\u8981\u7684\u4fe1\u606f\u3002\n2\u3001\u4e3a\u4fdd\u969c\u60a8\u7684\u8d26\u53f7\u4e0e\u4f7f\u7528\u5b89\u5168\uff0c\u6211\u4eec\u9700\u8981\u83b7\u53d6\u8bfb\u53d6\u672c\u673a\u8bc6\u522b\u7801\u6743\u9650\uff1b\u4e3a\u8fdb\u884c\u65e5\u5fd7\u7f13\u5b58\uff0c\u6216\u4e3a\u60a8\u63d0\u4f9b\u8bed\u97f3\u3001\u56fe\u7247\u3001\u89c6\u9891\u7b49\u4e0b\u8f7d\uff0c\u6211\u4eec\u9700\u8981\u83b7\u53d6\u672c\u673a\u53d6\u5b58\u50a8\u6743\u9650\u3002\u60a8\u4e5f\u6709\u6743\u62d2\u7edd\u6216\u8005\u53d6\u6d88\u6388\u6743\u3002\n3\u3001\u6211\u4eec\u4f1a\u4f7f\u7528\u5b89\u5168\u53ef\u9760\u7684\u63aa\u65bd\u4fdd\u62a4\u60a8\u7684\u4fe1\u606f\u5b89\u5168\u3002\n4\u3001\u672a\u7ecf\u60a8\u540c\u610f\uff0c\u6211\u4eec\u4e0d\u4f1a\u4ece\u7b2c\u4e09\u65b9\u5904\u83b7\u53d6\u3001\u5171\u4eab\u6216\u5411\u5176\u63d0\u4f9b\u60a8\u7684\u4fe1\u606f\u3002\n5\u3001\u60a8\u53ef\u4ee5\u67e5\u8be2\u3001\u66f4\u6b63\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\uff0c\u6211\u4eec\u4e5f\u63d0\u4f9b\u8d26\u6237\u6ce8\u9500\u7684\u6e20\u9053\u3002",
            MtcDelegate.getAppName(activity))
        val message = buildClickableTerms(
            activity,
            content,
            "\u300a\u7528\u6237\u534f\u8bae\u300b",
            "\u300a\u9690\u79c1\u653f\u7b56\u300b"
        )
        val title = String.format("\u611f\u8c22\u4f7f\u7528 %s\uff01", MtcDelegate.getAppName(activity))
        // The dialog cannot be dismissed, so the user must choose: true runs the consent setup
        // with the application context, and false finishes the activity. The subscription is not
        // bound to any lifecycle.
        ConfirmDialog.Builder(activity).setTitle(title).setMessage(message).setGravity(Gravity.START).setConfirmText("\u540c\u610f\u5e76\u7ee7\u7eed").setCancelText("\u4e0d\u540c\u610f\u5e76\u9000\u51fa").setCancelable(false).build().observe().doOnNext {
            if (it) {
                onPrivacyAgreed(activity.applicationContext)
            } else {
                activity.finish()
            }
        }.subscribe()
    }

    // Runs the initialisation that waits for consent, then stores the agreed policy version.
    @JvmStatic
    fun onPrivacyAgreed(appContext: Context) {
        // The steps run in this order, and the version is stored only after all of them. If any
        // step throws, isPrivacyAgreed stays false.
        AdsConsent.enableUnlessOptedOut(appContext)

        Logger.initDirect(appContext)

        AnalyticsTracker.trackPageStart(appContext)

        JTApp.initAfterPrivacyAgreed()

        ConfigManager.reloadConfig()

        AppInitializer.init(appContext)

        VersionChecker.refresh(appContext)

        EventTracker.trackWithPairs("newPrivacy_action")

        // Any positive value makes isPrivacyAgreed return true from now on.
        setAgreedPolicyVersion(220516)
    }

    @JvmStatic
    fun setAgreedPolicyVersion(version: Int) {
        AppSettings.putInt("key_agreed_privacy_policy_version", version)
    }

    @JvmStatic
    fun showAgreeConfirm(activity: FragmentActivity, agreeClick: () -> Unit) {
        // This dialog does not store consent. The filter drops a cancel result, so agreeClick runs
        // only after a confirm.
        var message = buildClickableTerms(
            activity,
            "\u662f\u5426\u5df2\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b\uff1f",
            "\u300a\u7528\u6237\u534f\u8bae\u300b",
            "\u300a\u9690\u79c1\u653f\u7b56\u300b"
        )
        ConfirmDialog.Builder(activity)
            .setMessage(message)
            .setConfirmText(activity.getString(StringIds.f4_verify_continue))
            .setCancelText(activity.getString(StringIds.cancel))
            .build()
            .observe()
            .filter { it }
            .doOnNext { agreeClick() }
            .subscribe()
    }

    // Makes both term titles inside body clickable, each opening its own web page.
    fun buildClickableTerms(
        context: Context,
        body: CharSequence,
        tProtocol: String,
        tPolicy: String,
        textColor: Int = DensityUtils.getColorFromAttr(context, ResourceIdsPrimary.link_color),
        underline: Boolean = false
    ): SpannableStringBuilder {
        return SpannableStringBuilder(body).apply {
            // indexOf finds only the first occurrence. For body "Read Terms and Policy" with
            // tProtocol "Terms", the span covers 5 to 10. If a title is absent, the start is -1
            // and setSpan throws, so both titles must appear in body.
            val initialStart = body.indexOf(tProtocol)
            val initialEnd = initialStart + tProtocol.length
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.startWebView(
                        context,
                        context.getString(StringIds.new_privacy_protocol_link),
                        context.getString(StringIds.new_privacy_protocol))
                }

                // Overrides the default link look with the chosen color and underline setting.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = underline
                    ds.color = textColor
                }
            }, initialStart, initialEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Same lookup for the policy title, which gets its own span and its own page.
            val selectNum = body.indexOf(tPolicy)
            val moreEnd = selectNum + tPolicy.length
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.startWebView(
                        context,
                        context.getString(StringIds.new_privacy_policy_link),
                        context.getString(StringIds.new_privacy_policy))
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = underline
                    ds.color = textColor
                }
            }, selectNum, moreEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    @JvmStatic
    fun setupTermsView(context: Context, termsView: TextView) {
        val tProtocol = context.getString(StringIds.new_privacy_protocol)
        val tPolicy = context.getString(StringIds.new_privacy_policy)
        // The summary format receives both titles as arguments, so indexOf in buildClickableTerms
        // finds exactly these strings.
        val content = context.getString(JusHelper.getInstance().privacySummaryResId, tProtocol, tPolicy)
        termsView.text = buildClickableTerms(context, content, tProtocol, tPolicy,
            textColor = if (StoreChannel.isKidsMode()) {
                DensityUtils.getColorFromAttr(context, ResourceIdsPrimary.link_color)
            } else {
                DensityUtils.getColorFromAttr(context, android.R.attr.textColorSecondary)
            },
            underline = !StoreChannel.isKidsMode())
        // A transparent highlight hides the press flash. LinkMovementMethod is needed for the
        // ClickableSpans to receive taps.
        termsView.highlightColor = Color.TRANSPARENT
        termsView.movementMethod = LinkMovementMethod.getInstance()
    }
}
