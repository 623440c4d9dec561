/*
 * Groups fixed integer identifiers for a purchase screen layout and the views on it into two
 * nested constant classes.
 */
package com.lanraren.android.billing;

public final class BillingIds {
    /**
     * Holds the single layout identifier.
     */
    public final static class Layout2 {
        public static final int fragment_faproduct_purchase = 2130968660;
    }

    /**
     * View identifiers for the purchase screen; each is a plain literal that nothing here derives
     * or checks.
     */
    public static final class Id {
        public static final int productpurchase_lblTitle = 2131689746;
        public static final int productpurchase_lblPrice = 2131689747;
        public static final int product_purchase_picAndDescription = 2131689748;
        public static final int product_purchase_imageContainer = 2131689749;
        public static final int product_purchase_image = 2131689750;
        public static final int product_purchase_lblDescription = 2131689751;
        public static final int product_purchase_buttons = 2131689752;
        public static final int productpuchase_btnCancel = 2131689753;
        public static final int productpuchase_btnBuy = 2131689754;
        public static final int product_purchase_spinner_overlay = 2131689755;
        public static final int product_purchase_progressBar = 2131689756;
        public static final int linearLayout = 2131689745;
    }
}
