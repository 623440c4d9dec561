/*
 * Reads the first departures of a stop board aloud through Android text-to-speech when the user
 * has turned on spoken times. initTts creates the engine lazily, when called from startIfEnabled
 * or toggleSpeakTransitTimes. onInit then sets the language and speech rate, marks the controller
 * ready and tells the SpeechCallback; speakBoard does nothing until then. Static helpers read the
 * accessibility preferences and set the menu icon to match, and release shuts the engine down and
 * drops the context and listener.
 */
package com.lanraren.buschecker.ui.agency;

import android.content.Context;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;

import com.lanraren.app.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardRow;

import java.util.Locale;

public class SpeechController implements TextToSpeech.OnInitListener {

    private Context context;
    /**
     * Set in onInit on success and cleared only by release; turning spoken times off leaves it
     * set.
     */
    private volatile boolean ready;
    private SpeechCallback listener;
    public void release() {
        if (tts != null) {
            // Stops the engine's service; tts is nulled so a later initTts makes a new engine.
            tts.shutdown();;
            tts = null;
        }
        ready = false;
        listener = null;
        context = null;
    }
    public void setListener(SpeechCallback listener) {
        this.listener = listener;
    }

    private TextToSpeech tts;

    private static final String logTag = SpeechController.class.getSimpleName();

    public SpeechController(Context context) {
        this.context = context;
    }

    public static void updateMenuIcon(MenuItem menuItem) {
        // The item is hidden unless accessibility controls are on; its icon then shows whether
        // spoken times are on.
        if (isAccessibilityEnabled()) {
            menuItem.setVisible(true);
            if (isSpeakTransitTimesEnabled()) {
                menuItem.setIcon(R.drawable.ic_volume_up_white_36dp);
            } else {
                menuItem.setIcon(R.drawable.ic_volume_off_white_36dp);
            }
        } else {
            menuItem.setVisible(false);
        }
    }

    public static boolean isSpeakTransitTimesEnabled() {
        SharedPreferences prefs = MyApplication.instance.getPreferences();
        boolean speakTransitTimes = prefs.getBoolean("pref_key_access_speak_transit_times", false);
        return speakTransitTimes;
    }

    public static boolean isAccessibilityEnabled() {
        SharedPreferences prefs = MyApplication.instance.getPreferences();
        return prefs.getBoolean("pref_key_access_show_accessibility_controls", false);
    }

    private TextToSpeech getTts() {
        return tts;
    }

    public void toggleSpeakTransitTimes() {
        boolean newValue = !isSpeakTransitTimesEnabled();
        SharedPreferences prefs = MyApplication.instance.getPreferences();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("pref_key_access_speak_transit_times", newValue);
        edit.apply();

        // Turning on creates the engine or reports ready at once; turning off only stops current
        // speech and keeps the engine.
        if (newValue) {
            initTts();
        } else {
            if (getTts()!=null) getTts().stop();
        }
   }

    // Speaks at most the first five rows of the board
    public void speakBoard(StopBoard board) {
        if (ready && board != null && board.rows != null) {
            // Stops anything still being read, so the new board replaces it instead of queueing
            // after it.
            getTts().stop();
            int count = 0;
            for (StopBoardRow row : board.rows) {
                if (!TextUtils.isEmpty(row.accessibilityDescription)) getTts().speak(row.accessibilityDescription, TextToSpeech.QUEUE_ADD, null);
                // Rows with an empty description still count, so fewer than five may be spoken.
                count++;
                if (count >= 5) break;
            }
        }
    }

    public void speakBoardIfEnabled(StopBoard board) {
        if (isSpeakTransitTimesEnabled()) {
            speakBoard(board);
        }
    }

    public void startIfEnabled() {
        if (isSpeakTransitTimesEnabled()) {
            initTts();
        }
    }

    private void initTts() {
        if (tts == null) {
            tts = new TextToSpeech(context, this);
        } else {
            // The engine already exists, so the listener is told ready at once without waiting for
            // onInit, even if that engine is still starting up.
            if (listener != null) listener.onReady();
        }
    }

    private float speechRateFor(int speechSpeedPreference) {
        if (speechSpeedPreference == 0) return 0.4f;
        if (speechSpeedPreference == 1) return 0.6f;
        if (speechSpeedPreference == 2) return 1.2f;
        if (speechSpeedPreference == 3) return 1.8f;
        if (speechSpeedPreference == 4) return 2.3f;
        // Example: preference 2 gives a rate of 1.2; any value above 4 gives 2.0.
        return 2.0f;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ready = true;
            int result = tts.setLanguage(Locale.getDefault());
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech
                    .LANG_NOT_SUPPORTED) {
                if (DebugFlags.enabled) Log.e(logTag, "This Language is not supported");
                // Falls back to US English when the device language has no voice data or is not
                // supported.
                tts.setLanguage(Locale.US);
            }

            String pref = MyApplication.instance.getPreferences().getString("pref_key_access_speech_speed", "2");
            // The preference must hold an integer string and defaults to "2"; values of 0 or below
            // are read as 1.
            Integer speechSpeed = Integer.valueOf(pref);
            if (speechSpeed<=0) speechSpeed = 1;

            tts.setSpeechRate(speechRateFor(speechSpeed));

            if (listener != null) listener.onReady();
        } else {
            if (DebugFlags.enabled) Log.e(logTag, "Initilization Failed!");
            // Dropping the failed engine lets the next initTts try again.
            tts = null;
            if (listener != null) listener.onInitFailed();
        }
    }
}
