/*
 * Holds three texts set once by the constructor; outside this package they can only be read
 * through the getters.
 */
package com.lanraren.android.billing.iab;

/**
 * A product's listing in the store.
 */
public class SkuDetails {
    String title;
    String price;
    String description;

    public SkuDetails(String title, String price, String description) {
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
