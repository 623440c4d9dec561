// Stand-in for the Play store's in-app billing service behind BillingManager: there is no store to
// reach, so this helper always answers unpaid. Setup works and every inventory query succeeds with
// nothing owned and nothing listed; a purchase flow ends not completed (item unavailable) and a
// consume finds nothing owned. Callbacks arrive on the main thread. Nothing can make it report a
// purchase. Written from BillingManager's calls.
package com.lanraren.android.billing.iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanraren.android.billingerror.BillingResponse;

import java.util.List;

public class BillingHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Context context, String base64PublicKey) {
    }

    public interface SetupListener {
        void onIABSetupFinished(BillingResponse result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResponse result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onIabPurchaseFinished(BillingResponse result, Purchase purchase);
    }

    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResponse result);
    }

    public void startSetup(final SetupListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIABSetupFinished(new BillingResponse(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final InventoryListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new BillingResponse(0, "Inventory refresh successful."), new Inventory());
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, InventoryListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final PurchaseFinishedListener listener, String developerPayload) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new BillingResponse(4, "Item unavailable."), null);
            }
        });
    }

    /** No purchase screen is ever started, so no activity result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new BillingResponse(8, "Item not owned."));
            }
        });
    }

    public void dispose() {
    }
}
