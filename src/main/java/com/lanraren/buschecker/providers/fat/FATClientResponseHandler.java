package com.lanraren.buschecker.providers.fat;

/**
 * Receives the outcome of one FAT API request on the thread that submitted it.
 */
public abstract class FATClientResponseHandler {

    /**
     * The result is a JSONArray, a JSONObject or, for a reply that is not JSON, its text.
     */
    public abstract void OnSuccess(Object result);

    /**
     * The message is short and can be shown to the user.
     */
    public abstract void OnFailure(String errorMessage);
}
