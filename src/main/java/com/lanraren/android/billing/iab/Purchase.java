package com.lanraren.android.billing.iab;

/**
 * One purchase as the store reported it: its original purchase data and the developer payload it
 * carried back.
 */
public class Purchase {
    String purchaseData;
    String developerPayload;

    public Purchase(String purchaseData, String developerPayload) {
        this.purchaseData = purchaseData;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
