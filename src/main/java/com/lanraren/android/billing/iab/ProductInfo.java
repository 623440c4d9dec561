/*
 * Only the SKU is fixed at construction; title, price, description and ownership are filled in
 * afterwards through setters, and any not set stay null or false.
 */
package com.lanraren.android.billing.iab;

/**
 * A product as the purchase screen shows it, built from the store's listing and purchases.
 */
public class ProductInfo {
    String sku;
    String title;
    String price;
    String description;
    /**
     * Set independently of purchase; nothing here keeps the flag and the Purchase object in step.
     */
    boolean purchased;
    Purchase purchase;

    public ProductInfo(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }
}
