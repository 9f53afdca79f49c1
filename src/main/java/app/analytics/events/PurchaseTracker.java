package app.analytics.events;

/**
 * Events of the VIP purchase screens and of the server's check of a store purchase. Like
 * {@link PayTracker}, every event goes through {@link EventTracker#trackWithPairs}.
 */
public abstract class PurchaseTracker {

    /** The server check of a purchase starts. */
    public static void start(String type, String action, String from, String product) {
        EventTracker.trackWithPairs("purchaseVerify", "type", type, "action", action, "from", from, "product", product);
    }

    public static void success(String type, String action, String from, String product) {
        EventTracker.trackWithPairs("purchaseVerifyResult", "type", type, "action", action, "from", from,
                "product", product, "result", "ok");
    }

    public static void failure(String type, String action, String from, String product, String error) {
        EventTracker.trackWithPairs("purchaseVerifyResult", "type", type, "action", action, "from", from,
                "product", product, "result", "fail", "error", error);
    }

    /** The benefits screen is shown, during sign-up or not. */
    public static void trackSignUpVip(String from, boolean signUp) {
        EventTracker.trackWithPairs("vipBenefits", "from", from, "signUp", String.valueOf(signUp));
    }

    public static void trackAction(String action) {
        EventTracker.trackWithPairs("vipBenefitsAction", "action", action);
    }

    public static void trackResult(String action, String result) {
        EventTracker.trackWithPairs("vipBenefitsResult", "action", action, "result", result);
    }

    public static void trackPurchaseClick(String from, boolean signUp) {
        EventTracker.trackWithPairs("vipPurchaseClick", "from", from, "signUp", String.valueOf(signUp));
    }

    public static void trackPurchaseResult(String from, boolean signUp, String result) {
        EventTracker.trackWithPairs("vipPurchaseResult", "from", from, "signUp", String.valueOf(signUp), "result", result);
    }
}
