/*
 * Carries a BillingResponse as a checked exception; every constructor ends in the
 * response-and-cause one, which uses the response's message as its own message.
 */
package com.lanraren.android.billingerror;

public class BillingException extends Exception {

    BillingResponse error;

    public BillingException(BillingResponse error) {
        // A null inner means no cause is chained.
        this(error, null);
    }
    public BillingException(int code, String description) {
        this(new BillingResponse(code, description));
    }

    public BillingException(BillingResponse error, Exception inner) {
        super(error.getMessage(), inner);
        this.error = error;
    }
    public BillingException(int code, String description, Exception inner) {
        this(new BillingResponse(code, description), inner);
    }

    /**
     * Returns the same response whose message the exception carries.
     */
    public BillingResponse getError() {
        return error;
    }
}
