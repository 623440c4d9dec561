/*
 * Receives the SKU after a purchase flow succeeds and its flag is cached.
 */
package com.lanraren.android.billing;

public interface PurchaseListener {
    public void onPurchased(String sku);
}
