package com.lanraren.android.productpurchase;

import android.graphics.Bitmap;

/**
 * Callbacks from ProductPurchaseFragment. The host activity must implement this, or the fragment
 * throws ClassCastException when attached.
 */
public interface PurchaseDelegate {

	/** The customer completed the purchase. */
	 void onPurchaseEnded(String purchaseData);

	 /** Requested an invalid ProductId. */
	 void onInvalidProduct();


	/** Implement this method  if you want to show the user
	 * a product image. Return null to hide the image. */
	 Bitmap getProductImage();

	/** The product info could not be loaded. */
	 void onProductUnavailable();

	/**
	 * The purchase failed or the user cancelled it.
	 *
	 */
	void onPurchaseFailed(String productId, String detail);
}
