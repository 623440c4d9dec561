/*
 * Callbacks a SpeechController sends once text-to-speech is ready or has failed to start.
 */
package com.lanraren.buschecker.ui.agency;

public interface SpeechCallback {
    void onInitFailed();
    void onReady();
}
