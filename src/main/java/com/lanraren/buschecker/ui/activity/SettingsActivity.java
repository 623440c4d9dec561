/*
 * Hosts the app's preference screen under a toolbar and can open one nested preference subscreen
 * straight away when an intent extra names it. The activity waits for the application to
 * initialise, puts a SettingsFragment in its content frame, then connects the location API. The
 * fragment later reads that API client to clear geofences. The fragment loads the preference XML
 * and attaches click handlers that launch activities, clear stored data or report results to the
 * caller through setResult. On each resume it removes preferences according to advert, location
 * and permission state, and while resumed it reacts to preference changes by previewing alert
 * tones, switching analytics collection and unchecking speech options.
 */
package com.lanraren.buschecker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListAdapter;

import com.lanraren.android.billing.BillingManager;
import com.lanraren.android.util.dialogs.BalloonDialogs;
import com.lanraren.android.util.system.LocationSettings;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.config.RemoteSettingsManager;
import com.lanraren.buschecker.service.TransitStopsWebFetcherService;
import com.lanraren.buschecker.storage2.AlertTone;
import com.lanraren.buschecker.storage2.BalloonTips;
import com.lanraren.buschecker.storage2.SearchHistory;
import com.lanraren.buschecker.storage2.StopAlerts;
import com.lanraren.resources.R;
import com.lanraren.ui.GoogleApiActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsActivity extends GoogleApiActivity {

    /**
     * Used only for logging, and only when DebugFlags.enabled is set.
     */
    private static final String TAG3 = SettingsActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingsactivity_layout);
        // Called before the fragment is created, so the MyApplication getters the fragment uses
        // run only after this returns.
        MyApplication.instance.blockUntilInitialized();

        Toolbar appBar = (Toolbar) findViewById(R.id.settings_activity_toolbar);
        setSupportActionBar(appBar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimensionPixelSize(R.dimen.actionbar_default_elevation));

        // The extra is read only on first creation. After recreation savedInstanceState is
        // non-null, the key stays empty and the new fragment opens at the top level. A missing
        // extra gives null, which the fragment's TextUtils.isEmpty check treats the same as empty.
        String subscreenKey = "";
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            subscreenKey = intent.getStringExtra("SETTINGS_EXTRA_SUBSCREEN_KEY");
        }

        // Show the settings fragment in the content frame
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_activity_content_frame, SettingsFragment.newInstance(subscreenKey)).commit();

        // Connects the location services API; the fragment's remove-all stop alerts handler reads
        // the inherited apiClient field of this activity.
        connectApis(new Api[] {LocationServices.API});
    }


    /**
     * Preference fragment that also listens for shared-preference changes, but only between
     * onResume and onPause.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Key of a nested PreferenceScreen to open on the next resume, cleared after one use. It
         * is set directly by newInstance and not stored in the fragment arguments.
         */
        public String subscreenKey = "";

        public static SettingsFragment newInstance(String subscreenKey) {
            SettingsFragment fragment = new SettingsFragment();
            fragment.subscreenKey = subscreenKey;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // When remote settings have not been initialised, the host activity is finished and
            // the preference XML is never loaded.
            if (!RemoteSettingsManager.getInstance().isInitialised()) {
                getActivity().finish();
            } else {
                addPreferencesFromResource(R.xml.settings);
                // Listeners must be attached after addPreferencesFromResource, because
                // findPreference finds nothing before the XML is inflated. Each handler below
                // checks for null, so a key absent from the XML is simply skipped.
                setupPreferenceListeners();
            }
        }


        void setupPreferenceListeners() {
            // The remove-ads handler is attached only when adverts are shown; otherwise onResume
            // removes the preference entirely.
            if (MyApplication.instance.getShouldShowAdverts()) {
                Preference pref = findPreference("remove_ads");
                if (pref != null) {
                    pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Each handler returns true to mark the click as handled, so the
                            // default preference handling does not also run.
                            FirebaseAnalytics.getInstance(getActivity()).logEvent("remove_ads_settings_tap", null);
                            // Starts the purchase flow for the remove-ads product through
                            // TransitMapActivity, passing a drawable resource along with the
                            // product id.
                            TransitMapActivity.startProductPurchase(getActivity(),
                                    MyApplication.instance.getRemoveAdsProductID(), R.drawable.ad_fingertap2);
                            return true;
                        }
                    });
                }
            }

            Preference pref = findPreference("show_about");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                        startActivity(aboutIntent);
                        return true;
                    }
                });
            }

            pref = findPreference("web_support");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Opens the support URL from the application in whatever app handles
                        // ACTION_VIEW for it, then logs the tap.
                        String url = MyApplication.instance.getSupportURL();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("web_support_tap", null);
                        return true;
                    }
                });
            }

            pref = findPreference("reset_help_balloons");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Resets the stored help balloon state, then confirms with a dialog titled
                        // with the app name and edition.
                        BalloonTips.getInstance().resetBalloons();
                        BalloonDialogs.showDialog(getActivity(), getString(R.string.prefs_resethelp_done),
                                MyApplication.instance.getAppNameAndEdition());
                        return true;
                    }
                });
            }

            pref = findPreference("clear_search_history");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Clears the stored search history; the same confirmation dialog pattern
                        // follows.
                        SearchHistory.getInstance().clear();
                        BalloonDialogs.showDialog(getActivity(), getString(R.string.prefs_clearsearch_done),
                                MyApplication.instance.getAppNameAndEdition());
                        return true;
                    }
                });
            }

            pref = findPreference("stop_alert_remove_all");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Geofences are removed only when location is enabled. Otherwise the click
                        // does nothing and shows no dialog; onResume also removes this screen
                        // while location is off.
                        if (LocationSettings.isLocationEnabled(getActivity())) {
                            // Casts the host to SettingsActivity to reach the API client that
                            // onCreate connected.
                            GoogleApiClient apiClient = ((SettingsActivity) getActivity()).apiClient;
                            StopAlerts.getInstance().removeAllGeofences(apiClient);
                            BalloonDialogs.showDialog(getActivity(), getString(R.string.prefs_stop_alert_remove_all_done),
                                    MyApplication.instance.getAppNameAndEdition());
                        }
                        return true;
                    }
                });
            }

            pref = findPreference("main_screen_display_mode");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent();
                        intent.putExtra("display_mode", true);
                        // Only sets the result for the caller and leaves this activity open. A
                        // later setResult call, such as the one from clear_store_stops, replaces
                        // this result.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        return true;
                    }
                });
            }

            pref = findPreference("send_email");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The message/rfc822 type limits the chooser to apps that handle email
                        // messages.
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.long_app_name));
                        // The body format string takes the long app name and the website summary
                        // as its two arguments.
                        emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tellfriend_email_body,
                                getString(R.string.long_app_name),
                                getString(R.string.prefs_website_summary)));
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.tellfriend_mail_chooser)));

                        FirebaseAnalytics.getInstance(getActivity()).logEvent("tell_friend_tap", null);
                        return true;
                    }
                });
            }

            pref = findPreference("show_tour");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        Intent intent = new Intent(getActivity(), OnboardingActivity.class);
                        // Marks the tour as opened from this menu.
                        intent.putExtra("launched_from_menu", true);
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("tutorial_begin", null);
                        startActivity(intent);
                        return true;
                    }
                });
            }

            // In release builds the debug category is removed from the root screen. In debug
            // builds it stays and its reset-purchases handler is attached.
            PreferenceCategory category = (PreferenceCategory) findPreference("debug");
            if (category != null) {
                if (!MyApplication.instance.getIsDebugBuild()) {
                    PreferenceScreen screen = (PreferenceScreen) findPreference("bc_prefscreen");
                    if (screen != null) {
                        screen.removePreference(category);
                    }
                } else {
                    pref = findPreference("reset_purchases");
                    if (pref != null) {
                        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                String keyApp = MyApplication.instance.getBillingKey();
                                BillingManager billingManager = BillingManager.getInstance(MyApplication.instance, keyApp);
                                final String removeAdsProductId = MyApplication.instance.getRemoveAdsProductID();
                                // Consumes the remove-ads purchase so it can be bought again. The
                                // dialog is shown on every callback, whatever success reports.
                                billingManager.consume(removeAdsProductId, new BillingManager.ConsumeCallback() {
                                    @Override
                                    public void onConsumed(boolean success, String error) {
                                        BalloonDialogs.showDialog(getActivity(), "Consumed remove ads purchase - it can now be re-purchased.",
                                                MyApplication.instance.getAppNameAndEdition());
                                    }
                                });
                                return true;
                            }
                        });
                    }
                }
            }

            pref = findPreference("clear_store_stops");
            if (pref != null) {
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Asks TransitStopsWebFetcherService to clear its stored stops through the
                        // "method" extra. startService returns at once, so the dialog can appear
                        // before the clearing finishes.
                        Intent msgIntent = new Intent(getActivity(), TransitStopsWebFetcherService.class);
                        msgIntent.putExtra("method", "clear");
                        getActivity().startService(msgIntent);

                        // Tell the caller that the stored stops were cleared.
                        Intent intent = new Intent();
                        intent.putExtra("cleared_stops", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        BalloonDialogs.showDialog(getActivity(), getString(R.string.prefs_db_stops_clear_done),
                                MyApplication.instance.getAppNameAndEdition());
                        return true;
                    }
                });
            }
        }

        /**
         * Unregistering here pairs with the registration in onResume, so changes made while paused
         * cause no tone preview or analytics switch.
         */
        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            // Stops any tone preview that is still playing when the screen is left.
            stopAlertTone();
        }

        void stopAlertTone() {
            // Stops and releases the player; exceptions, such as stop on a player in a state that
            // rejects it, are ignored. The field is cleared in either case, so the next preview
            // starts from null.
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                catch (Exception ignore) { }
                mediaPlayer = null;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // The listener is active only while this fragment is resumed.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

            // The remove-ads preference is not needed when adverts are not shown
            if (!MyApplication.instance.getShouldShowAdverts()) {
                removeAdsPreference();
            }

            // With location off, both the stop alerts screen and the compass option are removed.
            // With location on but no permission, only the compass option is removed.
            if (!LocationSettings.isLocationEnabled(getActivity())) {
                removeStopAlertsScreen();
                removeCompassPreference();
            } else if (!LocationSettings.hasLocationPermission(getActivity())) {
                removeCompassPreference();
            }

            // Opens the requested nested screen by finding its position in the root adapter and
            // passing that position to onItemClick, the same path a tap takes. If the key matches
            // nothing, subscreen is null, no item equals it, and nothing opens.
            if (!TextUtils.isEmpty(subscreenKey)) {
                PreferenceScreen parent = getPreferenceScreen();
                ListAdapter adapter = parent.getRootAdapter();
                PreferenceScreen subscreen = (PreferenceScreen) findPreference(subscreenKey);
                int total = adapter.getCount();
                for (int i = 0; i < total; i++) {
                    Object item = adapter.getItem(i);
                    if (item.equals(subscreen)) {
                        parent.onItemClick(null, null, i, 0);
                        break;
                    }
                }
                // Cleared so later resumes, for example on returning from another activity, don't
                // reopen the subscreen.
                subscreenKey = "";
            }
        }

        void removeAdsPreference() {
            Preference pref = findPreference("remove_ads");
            if (pref != null) {
                // The remove-ads preference is looked up in the "general" category, and it is
                // removed from there.
                PreferenceCategory category = (PreferenceCategory) findPreference("general");
                pref.setOnPreferenceClickListener(null);
                category.removePreference(pref);
            }
        }

        private void removeStopAlertsScreen() {
            PreferenceScreen screen = (PreferenceScreen) findPreference("prefs_screen_stop_alerts");
            if (screen != null) {
                // The stop alerts screen is removed from the root screen "bc_prefscreen".
                PreferenceScreen parent = (PreferenceScreen) findPreference("bc_prefscreen");
                parent.removePreference(screen);
            }
        }

        private void removeCompassPreference() {
            Preference compassPref = findPreference("show_compass_direction");
            if (compassPref != null) {
                // The compass option is removed from the display subscreen, not from the root.
                PreferenceScreen screen = (PreferenceScreen) findPreference("prefs_screen_display");
                if (screen != null) {
                    screen.removePreference(compassPref);
                }
            }
        }

        /**
         * Player for the alert tone preview. It is null when no preview exists or after
         * stopAlertTone.
         */
        MediaPlayer mediaPlayer = null;

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (key.equals("stop_alert_tone")) {
                // Defaults to "0" when no tone is stored, and AlertTone maps the choice to a URI.
                // Any earlier preview is stopped first, so at most one player exists at a time.
                String toneChoice = sharedPreferences.getString("stop_alert_tone", "0");
                Uri toneUri = AlertTone.getInstance().getToneUri(toneChoice);
                stopAlertTone();
                mediaPlayer = MediaPlayer.create(getActivity(), toneUri);
                mediaPlayer.start();
            } else if (key.equals("enable_tracking")) {
                try {
                    // Tracking counts as enabled when the key is missing. Unchecking it opts out
                    // of Google Analytics and disables Firebase collection; checking it turns both
                    // back on. Exceptions from either are caught and logged only in debug builds.
                    if (!sharedPreferences.getBoolean("enable_tracking", true)) {
                        if (DebugFlags.enabled) Log.i(TAG3, "Opting out of Tracking.");
                        GoogleAnalytics.getInstance(getActivity()).setAppOptOut(true);

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        firebaseAnalytics.setAnalyticsCollectionEnabled(false);

                    } else {
                        if (DebugFlags.enabled) Log.i(TAG3, "Opting in to Tracking.");
                        GoogleAnalytics.getInstance(getActivity()).setAppOptOut(false);

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                    }
                } catch (Exception e) {
                    if (DebugFlags.enabled) Log.w(TAG3, "Could not set/unset opt out for GAI!");
                }
            } else if (key.equals(getString(R.string.pref_key_access_show_accessibility_controls))
                        && !sharedPreferences.getBoolean(getString(R.string.pref_key_access_show_accessibility_controls), false)) {
                CheckBoxPreference speakTransit = (CheckBoxPreference) findPreference(
                        getString(R.string.pref_key_access_speak_transit_times));
                speakTransit.setChecked(false);
                CheckBoxPreference speakAlerts = (CheckBoxPreference) findPreference(
                        getString(R.string.pref_key_access_speak_tracking_alerts));
                speakAlerts.setChecked(false);
            }
        }
    }
}
