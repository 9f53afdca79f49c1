/*
 * Stand-in for Google Play Billing (com.android.billingclient), a billing service that is not rebuilt
 * here.  The store behind every BillingClient here. It sells nothing and owns
 * nothing: the app is unpaid. Only a test's own calls add a product on sale or make a purchase, which
 * then reaches the connected clients' PurchasesUpdatedListener as if a purchase flow had finished.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInStore {
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new LinkedHashMap<>();
    private static final List<BillingClient> clients = new CopyOnWriteArrayList<>();

    private StandInStore() {
    }

    /** For tests: puts a product on sale. */
    public static synchronized void addProduct(ProductDetails details) {
        products.put(details.getProductId(), details);
    }

    /** For tests: completes a purchase of the given product type and tells the connected clients. */
    public static void completePurchase(String productType, Purchase purchase) {
        synchronized (StandInStore.class) {
            owned.put(purchase.getPurchaseToken(), purchase);
            ownedTypes.put(purchase.getPurchaseToken(), productType);
        }
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        for (BillingClient client : clients) {
            client.deliverPurchases(list);
        }
    }

    /** For tests: empties the store. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        ownedTypes.clear();
    }

    static void connect(BillingClient client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    static void disconnect(BillingClient client) {
        clients.remove(client);
    }

    static synchronized List<ProductDetails> productDetails(QueryProductDetailsParams params) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> found = new ArrayList<>();
        for (Map.Entry<String, Purchase> entry : owned.entrySet()) {
            if (productType == null || productType.equals(ownedTypes.get(entry.getKey()))) {
                found.add(entry.getValue());
            }
        }
        return found;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        Purchase purchase = owned.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        owned.put(purchaseToken, purchase.acknowledged());
        return true;
    }

    static synchronized boolean consume(String purchaseToken) {
        ownedTypes.remove(purchaseToken);
        return owned.remove(purchaseToken) != null;
    }
}
