/*
 * Sends purchase funnel events: payShow and payClick before a purchase, and payResult with ok,
 * fail or cancel after it. The newSubscriptions page, action and result events each add whether an
 * outgoing call subscription is active. A successful paid purchase also reports revenue through
 * EventTracker.trackValue.
 */
package app.analytics.events;

import android.text.TextUtils;

import com.zenrimex.cyvabex.purchase.PurchaseStore;

import app.vip.VipPurchaseHelper;

import app.util2.StoreChannel;

public abstract class PayTracker {

    /**
     * Argument names and event keys differ: user goes out as type, type as action, pid as from and
     * orderId as product. price is in millionths of the currency unit, so 4,990,000 reports 4.99.
     * A price of 0 or less skips both the value report and the family event, which also needs
     * normal store mode, user family and the Google Play store value.
     */
    public static void payOk(String user, String type, String pid, String orderId, String currency, long price, String store) {
        EventTracker.trackWithPairs("payResult", "type", user, "action",
                type, "from", pid, "product", orderId, "result", "ok");
        if (price > 0) {
            EventTracker.trackValue(currency, price / 1e6, null);
            if (StoreChannel.isNormalMode() && TextUtils.equals(user, "family") && TextUtils.equals(store, PurchaseStore.GooglePlay.getValue())) {
                EventTracker.trackWithPairs("purchaseFamilyGP",
                        "currency", currency, "value", String.valueOf(price / 1e6d));
            }
        }
    }

    public static void payFail(String user, String type, String pid, String orderId, String error) {
        EventTracker.trackWithPairs("payResult", "type", user, "action",
                type, "from", pid, "product", orderId, "result", "fail", "error", error);
    }

    public static void payCancel(String user, String type, String pid, String orderId) {
        EventTracker.trackWithPairs("payResult", "type", user, "action",
                type, "from", pid, "product", orderId, "result", "cancel");
    }

    public static void payClick(String user, String type, String pid, String orderId) {
        EventTracker.trackWithPairs("payClick", "type", user, "action",
                type, "from", pid, "product", orderId);
    }

    public static void payShow(String type, String from) {
        EventTracker.trackWithPairs("payShow", "type", type, "from", from);
    }

    /**
     * Evaluated on every call, so each subscription event reflects the state at the moment it is
     * sent.
     */
    public static String subscriptionType() {
        return VipPurchaseHelper.hasActiveOutCall() ? "yes" : "no";
    }

    public static void trackPageShow(String from, String fromPage) {
        EventTracker.trackWithPairs("newSubscriptions_page", "from", from,
                "fromPage", fromPage, "type", subscriptionType());
    }

    public static void trackPurchaseClick(String from, String fromPage, String action) {
        EventTracker.trackWithPairs("newSubscriptions_action", "from", from,
                "fromPage", fromPage, "type", subscriptionType(), "action", action);
    }

    public static void trackPurchaseResult(String from, String fromPage, String action, String result) {
        EventTracker.trackWithPairs("newSubscriptions_result", "from", from,
                "fromPage", fromPage, "type", subscriptionType(), "action", action, "result", result);
    }

    /**
     * Plain concatenation with a dot: home and vip give home.vip, and a null part is written as
     * null. formatFrom and join return the same result.
     */
    public static String joinParts(String from, String prefix) {
        return from + "." + prefix;
    }

    public static String formatFrom(String from, String prefix) {
        return joinParts(from, prefix);
    }

    public static String join(String from, String prefix) {
        return joinParts(from, prefix);
    }
}
