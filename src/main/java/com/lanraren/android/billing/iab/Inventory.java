package com.lanraren.android.billing.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's answer to an inventory query: listings and owned purchases by SKU. Only the
 * billing helper fills it.
 */
public class Inventory {
    Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    void addPurchase(String sku, Purchase purchase) {
        purchases.put(sku, purchase);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }
}
