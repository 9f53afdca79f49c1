/*
 * Stand-in for Google Play Billing (com.android.billingclient), a billing service that is not rebuilt
 * here.  A product on sale, read from its JSON record: productId, type ("inapp"
 * or "subs"), title, oneTimePurchaseOfferDetails {formattedPrice, priceAmountMicros,
 * priceCurrencyCode} and subscriptionOfferDetails [{offerIdToken, pricingPhases [{formattedPrice,
 * priceAmountMicros, priceCurrencyCode, billingPeriod, recurrenceMode}]}]. The store holds none unless
 * a test adds one (see StandInStore).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    private final String json;
    private final String productId;
    private final String productType;
    private final String title;
    private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    public ProductDetails(String jsonString) throws JSONException {
        json = jsonString;
        JSONObject o = new JSONObject(jsonString);
        productId = o.getString("productId");
        productType = o.getString("type");
        title = o.optString("title");
        JSONObject oneTime = o.optJSONObject("oneTimePurchaseOfferDetails");
        oneTimePurchaseOfferDetails = oneTime == null ? null : new OneTimePurchaseOfferDetails(oneTime);
        JSONArray subs = o.optJSONArray("subscriptionOfferDetails");
        if (subs == null) {
            subscriptionOfferDetails = null;
        } else {
            subscriptionOfferDetails = new ArrayList<>();
            for (int i = 0; i < subs.length(); i++) {
                subscriptionOfferDetails.add(new SubscriptionOfferDetails(subs.getJSONObject(i)));
            }
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimePurchaseOfferDetails;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(JSONObject o) {
            formattedPrice = o.optString("formattedPrice");
            priceAmountMicros = o.optLong("priceAmountMicros");
            priceCurrencyCode = o.optString("priceCurrencyCode");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(JSONObject o) throws JSONException {
            offerToken = o.optString("offerIdToken");
            pricingPhases = new PricingPhases(o.optJSONArray("pricingPhases"));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList = new ArrayList<>();

        PricingPhases(JSONArray phases) throws JSONException {
            if (phases != null) {
                for (int i = 0; i < phases.length(); i++) {
                    pricingPhaseList.add(new PricingPhase(phases.getJSONObject(i)));
                }
            }
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String billingPeriod;
        private final int recurrenceMode;

        PricingPhase(JSONObject o) {
            formattedPrice = o.optString("formattedPrice");
            priceAmountMicros = o.optLong("priceAmountMicros");
            priceCurrencyCode = o.optString("priceCurrencyCode");
            billingPeriod = o.optString("billingPeriod");
            recurrenceMode = o.optInt("recurrenceMode");
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }

        public int getRecurrenceMode() {
            return recurrenceMode;
        }
    }
}
