package com.lanraren.android.billingerror;

/**
 * The result of a billing operation: the store's response code (0 is success) and a message.
 */
public class BillingResponse {
    int response;
    String message;

    public BillingResponse(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public String getMessage() {
        return (message == null ? "Billing error" : message) + " (response: " + response + ")";
    }

    @Override
    public String toString() {
        return "BillingResponse: " + getMessage();
    }
}
