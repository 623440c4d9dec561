/*
 * Wraps in-app billing so each product lookup, restore, purchase or consume creates its own
 * BillingHelper, waits for setup in beginOperation, runs one asynchronous query or flow and then
 * disposes that helper. Results return through small callback interfaces. Purchased state is
 * cached as booleans in private shared preferences keyed by SKU, which isPurchased reads without
 * contacting the store. A purchase keeps its helper in a static field so the hosting activity can
 * route its result through handleActivityResult, and successful purchases are announced to
 * registered PurchaseListeners.
 */
package com.lanraren.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanraren.android.billing.iab.BillingHelper;
import com.lanraren.android.billingerror.BillingResponse;
import com.lanraren.android.billing.iab.Inventory;
import com.lanraren.android.billing.iab.Purchase;
import com.lanraren.android.billing.iab.SkuDetails;
import com.lanraren.android.billing.iab.ProductInfo;
import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.android.util.debug.DebugFlags;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    /**
     * Set only while a purchase waits for its activity result; static, so all instances share it
     * and a newer purchase replaces it.
     */
    static BillingHelper activeHelper = null;
    /**
     * Preferences file holding the purchased_ flags.
     */
    static String PREFS_NAME = "IABCache";

    static BillingManager instance = null;

    Context context = null;
    String publicKey = null;

    List<PurchaseListener> listeners = null;

    public BillingManager(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;

        this.listeners = new ArrayList<PurchaseListener>();
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context and key.
     */
    public static BillingManager getInstance(Context context, String publicKey) {
        if (instance == null)
            instance = new BillingManager(context, publicKey);

        return instance;
    }

    public interface ProductCallback {
        public void onProductLoaded(boolean success, ProductInfo product);
    }

    public interface OperationCallback {
        public void onReady(BillingHelper helper, boolean success);
    }

    public interface PurchaseCallback {
        public void onSuccess(String purchaseDetails);

        public void onError(String error);

        public void onCancel();
    }

    public interface ConsumeCallback {
        public void onConsumed(boolean success, String productID);
    }

    /**
     * Reports success only when buildProduct finds details for this SKU; every path disposes the
     * helper.
     */
    public void getProduct(final String sku, final ProductCallback callback) {
        beginOperation(new OperationCallback() {
            @Override
            public void onReady(final BillingHelper helper, boolean success) {
                if (success == false) {
                    disposeHelper(helper);
                    callback.onProductLoaded(false, null);
                    return;
                }

                helper.queryInventoryAsync(true, toSkuList(sku), new BillingHelper.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(BillingResponse result, Inventory inventory) {
                        if (result.isSuccess()) {
                            ProductInfo product = buildProduct(inventory, sku);

                            callback.onProductLoaded(product != null ? true : false, product);
                        } else {
                            if (DebugFlags.enabled)
                                Log.w("FATBillingManager", "Error getting SKU details - queryInventoryAsync failed: " + result);

                            callback.onProductLoaded(false, null);
                        }

                        disposeHelper(helper);
                    }
                });
            }
        });
    }

    public interface SuccessCallback {
        public void onResult(boolean success);
    }

    /**
     * Reports false only when setup fails; after a successful setup it reports true even if the
     * query fails, in which case no flags are written.
     */
    public void restorePurchases(final SuccessCallback callback) {
        beginOperation(new OperationCallback() {
            @Override
            public void onReady(final BillingHelper helper, boolean success) {
                if (success) {
                    // Passes false and no SKU list, unlike getProduct and consume; only owned SKUs
                    // are read from the result.
                    helper.queryInventoryAsync(false, new BillingHelper.InventoryListener() {
                        @Override
                        public void onQueryInventoryFinished(BillingResponse result, Inventory inventory) {
                            if (result.isSuccess()) {
                                // record the details of all purchases
                                recordPurchases(inventory);
                            } else {
                                if (DebugFlags.enabled)
                                    Log.w("FATBillingManager", "Error getting SKU details - queryInventoryAsync failed: " + result);
                            }

                            disposeHelper(helper);
                            callback.onResult(true);
                        }
                    });
                } else {
                    disposeHelper(helper);
                    callback.onResult(false);
                }
            }
        });
    }

    public void purchase(final Activity activity, final String sku, final PurchaseCallback callback) {
        beginOperation(new OperationCallback() {
            @Override
            public void onReady(final BillingHelper helper, boolean success) {
                // generate the developer payload that the purchase must carry back
                final String payload = TextFormatter.randomString(25);

                if (success) {
                    // Stored before launching so handleActivityResult can hand the returning
                    // result to this helper.
                    activeHelper = helper;

                    helper.launchPurchaseFlow(activity, sku, 1, new BillingHelper.PurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(BillingResponse result, Purchase purchase) {
                            if (result.isSuccess()) {
                                if (!purchase.getDeveloperPayload().equals(payload)) {
                                    callback.onError("An incorrect response was received from the Google Play server.");
                                } else {
                                    // This purchase has been done - flag it as finished.
                                    setPurchased(sku, true);
                                    // The cache is written first, so isPurchased already returns
                                    // true inside the callback and the listeners.
                                    callback.onSuccess(purchase.getPurchaseData());
                                    notifyPurchased(sku);
                                }
                            } else {
                                // Response -1005 is treated as a user cancel; every other failure
                                // becomes an error with the result's text.
                                boolean cancelled = result.getResponse() == -1005;

                                if (cancelled) {
                                    callback.onCancel();
                                } else { // display an error
                                    if (DebugFlags.enabled)
                                        Log.w("FATBillingManager", "Error purchasing item: " + result);

                                    callback.onError(result.toString());
                                }
                            }

                            disposeHelper(helper);
                        }
                    }, payload);
                } else {
                    disposeHelper(helper);

                    callback.onError("Couldn't connect to billing service - please check Internet connection and try again.");
                }
            }
        });
    }

    /**
     * Forwards one activity result to the waiting helper and clears it, so a second call returns
     * false; with no purchase pending it returns false without reading the arguments.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (activeHelper != null) {
            boolean success = activeHelper.handleActivityResult(requestCode, resultCode, data);
            activeHelper = null;
            return success;
        }

        return false;
    }

    /**
     * Looks up the owned purchase and consumes it; reports false when setup or the query fails or
     * the SKU is not owned. On the consume branch the helper is disposed after the callback.
     */
    public void consume(final String sku, final ConsumeCallback callback) {
        beginOperation(new OperationCallback() {
            @Override
            public void onReady(final BillingHelper helper, boolean success) {
                if (!success) {
                    disposeHelper(helper);
                    callback.onConsumed(false, sku);
                    return;
                }

                helper.queryInventoryAsync(true, toSkuList(sku), new BillingHelper.InventoryListener() {
                    @Override
                    public void onQueryInventoryFinished(BillingResponse result, Inventory inventory) {
                        if (result.isSuccess()) {
                            Purchase purchase = inventory.getPurchase(sku);

                            if (purchase != null) {
                                // Consuming leaves the cached purchased_ flag unchanged.
                                helper.consumeAsync(purchase, new BillingHelper.ConsumeFinishedListener() {
                                    @Override
                                    public void onConsumeFinished(Purchase p, BillingResponse r) {
                                        callback.onConsumed(r.isSuccess(), sku);
                                        disposeHelper(helper);
                                    }
                                });
                            } else {
                                disposeHelper(helper);
                                callback.onConsumed(false, sku);
                            }
                        } else {
                            disposeHelper(helper);
                            callback.onConsumed(false, sku);
                        }
                    }
                });
            }
        });
    }

    /**
     * Creates a new helper per operation and hands it to the callback even when setup fails, so
     * the callback must dispose it.
     */
    void beginOperation(final OperationCallback callback) {
        if (DebugFlags.enabled)
            Log.i("FATBilling", "FatBillingManager beginBillingOperation.");

        final BillingHelper helper = new BillingHelper(context, publicKey);

        if (DebugFlags.enabled)
            Log.i("FATBilling", "FatBillingManager calling mHelper.startSetup.");

        helper.startSetup(new BillingHelper.SetupListener() {
            public void onIABSetupFinished(BillingResponse result) {
                if (DebugFlags.enabled)
                    Log.i("FATBilling", "mHelper.onIABSetupFinished.");

                if (!result.isSuccess()) {
                    if (DebugFlags.enabled)
                        Log.w("FATBilling", "Problem setting up In App Billing: " + result);


                    callback.onReady(helper, false);
                    return;
                }

                callback.onReady(helper, true);
            }
        });
    }

    void disposeHelper(BillingHelper helper) {
        if (helper != null)
            helper.dispose();
    }

    public boolean isPurchased(String sku) {
        // Reads only the local cache, mode 0 being private; an unknown SKU reads as false.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        return settings.getBoolean(getPurchasedKey(sku), false);
    }

    void setPurchased(String sku, boolean purchased) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        // commit writes synchronously before returning.
        settings.edit().putBoolean(getPurchasedKey(sku), purchased).commit();
    }

    /**
     * For example SKU gold maps to key purchased_gold.
     */
    String getPurchasedKey(String sku) {
        return "purchased_" + sku;
    }

    /**
     * Only sets flags to true; SKUs no longer owned keep their previous flag.
     */
    void recordPurchases(Inventory inventory) {
        if (inventory == null)
            return;

        if (DebugFlags.enabled)
            Log.i("FATBilling", "The following products are purchased: ");

        for (String sku : inventory.getAllOwnedSkus()) {
            if (DebugFlags.enabled)
                Log.i("FATBilling", "Product purchased with SKU " + sku);

            setPurchased(sku, true);
        }
    }

    List<String> toSkuList(String sku) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(sku);

        return list;
    }

    /**
     * Returns null for a null inventory or missing SKU details; otherwise copies title, price and
     * description and attaches the purchase only when the SKU is owned.
     */
    ProductInfo buildProduct(Inventory inventory, String sku) {
        if (DebugFlags.enabled)
            Log.i("FATBilling", "Populating product from inventory.");

        if (inventory == null) {
            if (DebugFlags.enabled)
                Log.w("FATBilling", "Error - NULL inventory, exiting");

            return null;
        }

        SkuDetails details = inventory.getSkuDetails(sku);

        if (details == null) {
            if (DebugFlags.enabled)
                Log.w("FATBilling", "Could not find SKU details for product with ID " + sku);

            return null;
        }

        if (DebugFlags.enabled)
            Log.i("FATBilling", "FOUND SKU details for product " + sku);

        ProductInfo product = new ProductInfo(sku);
        product.setTitle(details.getTitle());
        product.setPrice(details.getPrice());

        product.setDescription(details.getDescription());

        boolean purchased = inventory.hasPurchase(product.getSku());
        product.setPurchased(purchased);

        if (purchased)
            product.setPurchase(inventory.getPurchase(product.getSku()));
        else
            product.setPurchase((Purchase) null);

        return product;
    }

    void notifyPurchased(String sku) {
        for (PurchaseListener listener : listeners) {
            listener.onPurchased(sku);
        }
    }

    /**
     * Duplicates are ignored, so each listener is notified once per purchase, in registration
     * order.
     */
    public void addListener(PurchaseListener purchaseListener) {
        if (!listeners.contains(purchaseListener))
            listeners.add(purchaseListener);
    }

    public void removeListener(PurchaseListener purchaseListener) {
        if (listeners.contains(purchaseListener))
            listeners.remove(purchaseListener);
    }
}
