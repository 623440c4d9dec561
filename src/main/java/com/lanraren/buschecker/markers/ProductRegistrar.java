/*
 * Registers the product once and keeps the success in preferences, so later calls report success
 * without a new request. registerProduct stores the latest listener. It then either answers at
 * once from the stored flag or starts a ProductRegisterer request, whose callback saves the flag
 * on success and passes on one of two results.
 */
package com.lanraren.buschecker.markers;

import android.util.Log;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.util.ProductRegisterer;

public class ProductRegistrar {

    public static enum RegistrationResult {
        ErrorTryLater(),
        Success();
    }

    public static interface RegistrationListener {
        void onRegistrationResult(RegistrationResult result);
    }

    /**
     * Replaced on each registerProduct call, so a result from an earlier request goes to whichever
     * listener was set last.
     */
    RegistrationListener listener = null;

    public void registerProduct(String name, String emailId, String message, boolean dataConsentGiven, RegistrationListener listener) {
        this.listener = listener;
        if(isProductRegistered()) {
            notifyListener(RegistrationResult.Success);
        }
        else {
            ProductRegisterer prodReg = new ProductRegisterer();
            prodReg.register(MyApplication.instance.getProductCode(), name, emailId, message, dataConsentGiven, new ProductRegisterer.Listener() {
                @Override
                public void onResult(ProductRegisterer registration, ProductRegisterer.Result result) {
                    switch (result) {
                        case Success: {
                            Log.v("ProdReg", "registered!");
                            saveRegistration();
                            notifyListener(RegistrationResult.Success);
                            break;
                        }
                        // Any result other than success leaves the flag unset, so the next call
                        // retries the request.
                        default: {
                            Log.v("ProdReg", "error!");
                            notifyListener(RegistrationResult.ErrorTryLater);
                            break;
                        }
                    }
                }
            });
        }
    }

    void saveRegistration() {
        // commit writes synchronously, so isProductRegistered sees the flag once this returns. The
        // key must match the one read there.
        MyApplication.instance.getPreferences().edit().putBoolean("HasRegisteredProductOK", true).commit();
    }

    public static boolean isProductRegistered() {
        return MyApplication.instance.getPreferences().getBoolean("HasRegisteredProductOK", false);
    }

    void notifyListener(RegistrationResult result) {
        if (listener != null) {
            listener.onRegistrationResult(result);
        }
    }

}
