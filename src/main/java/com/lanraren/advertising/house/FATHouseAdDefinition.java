package com.lanraren.advertising.house;

import java.util.ArrayList;
import java.util.List;

/**
 * A house ad: the pages it rotates through and what a tap opens.
 */
public class FATHouseAdDefinition {

    public enum TargetType {
        WebLink,
        InAppBilling
    }

    public TargetType targetType;
    /** The product id for InAppBilling, the address for WebLink. */
    public String target;
    public int billingImageResourceID;
    public List<FATHouseAdPageDefinition> pages = new ArrayList<FATHouseAdPageDefinition>();

    /**
     * A tap starts the purchase of the product, shown with the given image.
     */
    public void addInAppBillingTarget(String productId, int imageResourceID) {
        targetType = TargetType.InAppBilling;
        target = productId;
        billingImageResourceID = imageResourceID;
    }

    public void addPage(FATHouseAdPageDefinition page) {
        pages.add(page);
    }
}
