/*
 * Registers a user for a product by sending a single PUT request to "users/register" through
 * FATClientV2, then reports Success or Error to a Listener. register stores the listener, adds the
 * user's details as request keys and submits the request. The anonymous response handler then maps
 * the reply. A body starting with "OK" counts as Success; an empty or different body, or a failure
 * callback, counts as Error. Both callbacks report only while the finished flag is false.
 */
package com.lanraren.util;

import android.text.TextUtils;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.providers.fat.FATClientHTTPMethods;
import com.lanraren.buschecker.providers.fat.FATClientResponseHandler;
import com.lanraren.buschecker.providers.fat.FATClientV2;
import com.lanraren.buschecker.providers.fat.FATRequestV2;

public class ProductRegisterer {
    private static final String TAG = ProductRegisterer.class.getSimpleName();

    public interface Listener {
        void onResult(ProductRegisterer registerer, Result res);
    }

    /**
     * Overwritten on each register call, and notifyResult reads this field at callback time, so a
     * reply to an earlier request is reported to the most recently set listener.
     */
    Listener listener = null;
    /**
     * Both the success and failure paths check this before calling notifyResult.
     */
    boolean finished = false;

    public enum Result {
        Success,
        Error
    }

    /**
     * productId is sent as its decimal string and optIn as the literal "true" or "false"; every
     * request also carries a fixed platformid key.
     */
    public void register(int productId, String emailAddr, String forename, String surname, boolean optIn, Listener listener)
    {
      this.listener = listener;

        final FATRequestV2 logtimeRequest =
                new FATRequestV2("users/register", FATClientHTTPMethods.HttpPut);
        logtimeRequest.addKey("email", emailAddr);
        logtimeRequest.addKey("forename", forename);
        logtimeRequest.addKey("surname",surname);
        logtimeRequest.addKey("emailoptin", optIn ? "true" : "false");
        logtimeRequest.addKey("productid",String.valueOf(productId));
        logtimeRequest.addKey("platformid","2");

        // Built with the context from MyApplication.instance, not from a caller, so register takes
        // no Context parameter.
        final FATClientV2<String> client = new FATClientV2<String>(MyApplication.instance.getContext());

        client.submitRequest(logtimeRequest, new FATClientResponseHandler() {
            @Override
            public void OnSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void OnFailure(String errorMsg) {

                if (!finished) {
                    if (DebugFlags.enabled) {
                        Log.i(TAG, "FAProductRegisterer OnFailure.");
                    }
                    notifyResult(Result.Error);
                }
            }
            // A null or empty response yields Error. The "OK" check is case-sensitive, so "OK 42"
            // yields Success while "ok" yields Error.
            public void handleResponse(String response)
            {
                if (!finished) {

                    // The server answers with a body starting with "OK" on success
                    if (TextUtils.isEmpty(response) || !response.startsWith("OK")) {
                        notifyResult(Result.Error);
                    } else {
                        notifyResult(Result.Success);
                    }
                }
            }
        });

    }

    /**
     * When no listener is set, the result is silently discarded.
     */
    private void notifyResult(Result res) {
        if (listener != null) {
            listener.onResult(this, res);
        }
    }
}
