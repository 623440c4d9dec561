/*
 * Runs the app's startup sequence and then opens TransitMapActivity. If the app is already
 * initialized and no forced reinitialisation is pending, it goes straight to the map. Otherwise it
 * shows a splash and registration layout and works through a chain of steps. Each step hands off
 * to the next from an AsyncTask callback on the main thread: onResume starts a status check, a
 * status of 0 starts waiting for application initialization, and success leads to a connectivity
 * check. After that come registration, a legacy data upgrade, the tracking preference and finally
 * the map launch. A failure at any stage stops the chain with an error balloon, a toast or a
 * dialog instead of launching.
 */
package com.lanraren.buschecker.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanraren.resources.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.network.InternetChecker;
import com.lanraren.android.util.dialogs.BalloonDialogs;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.markers.ProductRegistrar;
import com.lanraren.buschecker.markers.UpgradeListener;
import com.lanraren.buschecker.markers.UpgradeManager;
import com.lanraren.buschecker.storage2.SupportPreferences;
import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * Creates a transit activity after validation
 */

public class ValidationActivity extends android.support.v7.app.AppCompatActivity {

    //
    // Constants
    //
    private static final String TAG = ValidationActivity.class.getSimpleName();
    //
    // GUI Elements
    //

    EditText forenameField;
    EditText surnameField;
    EditText emailField;
    CheckBox optinCheckBox;

    Button startTrialButton;

    /**
     * Hidden whenever the flow moves past registration, by skipTrialForm and showSpinnerHideForm.
     */
    ViewGroup trialForm;

    TextView trialCaptionView;
    TextView trialBlurbView;

    ProgressBar formSpinner;
    ProgressBar splashSpinner;
    ProgressBar initSpinner;

    ImageView splashImage;
    View splashBoard;

    //
    // State & Modes
    //

    boolean isActivityActive = false;

    boolean checkStartedFromResult = false;

    //
    // Static Workers
    //
    public static boolean isAccessibilityTouchEnabled(Context context)
    {
        // Reads the system setting on every call. runVanillaSetup uses it to choose first-run
        // accessibility defaults.
        AccessibilityManager am = (AccessibilityManager)context.getSystemService(ACCESSIBILITY_SERVICE);
        return am.isTouchExplorationEnabled();
    }


    //
    // Overrides
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is read and cleared at once, so a forced reinitialisation is used up by a
        // single launch even if startup later fails.
        boolean forceReinitialize = SupportPreferences.getBoolean2(this, "force_reinitialise", false);
        if(forceReinitialize)
        {
            SupportPreferences.setBoolean(this, "force_reinitialise", false);
        }

        // A forced reinitialisation only applies when the app is already initialized
        boolean reinitialize = MyApplication.instance.getIsInitialized() ? forceReinitialize : false;

        // If already initialized, skip to the transit screen
        if(!reinitialize && MyApplication.instance.getIsInitialized()) {
            // Example: initialized with the flag set gives reinitialize true, so the else branch
            // runs forceReInitialize and the full startup. Not initialized with the flag set gives
            // false, but the full startup still runs, now with the flag cleared. Because
            // launchTransitMap calls finish() inside onCreate, the activity goes straight to
            // onDestroy, and onResume and the check chain never run.
            launchTransitMap();
        }
        else
        {
            if(reinitialize) {
                MyApplication.instance.forceReInitialize();
            }

            // Setup for normal startup
            isActivityActive = true;

            // Android Magic: Cancel Splash Activity
            if (!isTaskRoot()) {
                // A launcher MAIN intent reaching an activity that is not the task root means the
                // task already exists. Finishing here brings that task's activities to the front
                // instead of running a second startup over them, and the return skips all setup
                // below.
                Intent intent = getIntent();
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                    if(DebugFlags.enabled) Log.w(TAG, "Verify (splash) Activity is not the root.  Finishing this activity instead of launching.");
                    finish();
                    return;
                }
            }

            // Loads the AsyncTask class on the main thread before any task is created. A missing
            // class is ignored.
            try {
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException cnfe) {
                //nop
            }

            setContentView(R.layout.validationactivity);

            initViews();

            // Uses the same id as splashSpinner in initViews, so both fields refer to one view.
            initSpinner = (ProgressBar) findViewById(R.id.splashSpinner);

            // Both first-run setups finish before onResume starts the check chain, so the default
            // preferences already exist when initialization continues.
            runVanillaSetupIfNeeded();

            runDisplayDefaultsSetupIfNeeded();

            showTrialBlurb();

            // N.B. onResume is called after this, so Init etc will happen after setXontentView call
        }
    }

    /**
     * Request code 10 matches the one passed when the status dialog is shown in
     * PlayServicesCheckTask.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Return from the Play Services error dialog
            case 10: {
                // A cancel ends startup with a toast. An OK forces reinitialisation and reruns the
                // check, which restarts the whole chain.
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, getString(R.string.playservices_error_dialog_body), Toast.LENGTH_LONG).show();
                    finish();
                } else if (resultCode == RESULT_OK) {
                    MyApplication.instance.forceReInitialize();
                    checkStartedFromResult = true;
                    checkPlayServices();
                }
                break;
            }
            // Return from the skip registration choice
            case 100: {
                // Runs for any result code: it records the skip and continues to the upgrade step
                // without the form.
                markRegistrationSkipped();
                skipTrialForm();
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Must run after setContentView, because every lookup is by id in the inflated layout.
     * setupEditorActions needs the three text fields found here.
     */
    void initViews()
    {
        splashSpinner = (ProgressBar) findViewById(R.id.splashSpinner);
        forenameField = (EditText) findViewById(R.id.txtForename);
        surnameField = (EditText) findViewById(R.id.txtSurname);
        emailField = (EditText) findViewById(R.id.txtEmail);

        optinCheckBox = (CheckBox) findViewById(R.id.checkbox_optin);

        trialForm = (ViewGroup) findViewById(R.id.trialform);

        formSpinner = (ProgressBar) findViewById(R.id.formSpinner);

        startTrialButton = (Button)findViewById(R.id.btnStartTrial);

        trialCaptionView = (TextView)findViewById(R.id.lblTrialCaption);
        trialBlurbView = (TextView)findViewById(R.id.lblTrialBlurb);

        splashImage = (ImageView)findViewById(R.id.initactivity_ivSplash);
        splashBoard = findViewById(R.id.initactivity_splashBoard);

        setupEditorActions();
    }

    void setupEditorActions()
    {
        // One listener is shared by all three fields. It hides the soft keyboard on the Done
        // action or on an Enter or DPAD-center key. It always returns false, so the event is not
        // reported as consumed and the default editor handling still applies.
        TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                boolean handled = false;
                if (i == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                }
                if(!handled) {
                    // keyEvent can be null when the callback comes from an IME action, so it is
                    // checked before its key code is read.
                    if (keyEvent != null) {
                        int code = keyEvent.getKeyCode();
                        if (code == KeyEvent.KEYCODE_DPAD_CENTER | code == KeyEvent.KEYCODE_ENTER) {
                            handled = true;
                        }
                    }
                }
                if (handled) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return result;
            }
        };
        emailField.setOnEditorActionListener(listener);
        forenameField.setOnEditorActionListener(listener);
        surnameField.setOnEditorActionListener(listener);
    }

    //
    // Lifecycle
    //

    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so returning to this activity starts the whole check chain again,
        // unless onActivityResult has just started it.
        if(checkStartedFromResult) {
            checkStartedFromResult = false;
        } else {
            recheckPlayServices();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if(DebugFlags.enabled) Log.i(TAG, "InitActivity OnPause");
    }

    @Override
    protected void onDestroy()
    {
        isActivityActive = false;
        super.onDestroy();
    }

    //
    // Modal Dialogues

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids for the legacy showDialog API: 2 is shown when the connection check fails, and 4
        // asks whether to skip registration. Any other id returns null.
        Dialog dialog = null;
        // Internet required
        if(id == 2) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(MyApplication.instance.getAppNameAndEdition());
            b.setMessage(getString(R.string.internet_required_dialog_body));
            b.setPositiveButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Quitting is the only choice, so the chain never continues without a
                    // connection.
                    finish();
                }
            });
            dialog = b.create();
        }
        // Skip registration
        else if(id == 4) {
            String title = getString(R.string.skipreg_dialog_title);
            String body = getString(R.string.skipreg_dialog_body);
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(title);
            b.setMessage(body);
            b.setPositiveButton(R.string.skipreg_dialog_button_skip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Skip continues the flow. The negative button does nothing, which leaves the
                    // form on screen.
                    skipRegistration();
                }
            });
            b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            dialog = b.create();
        }
        return dialog;
    }


    ///
    ///	Startup
    ///

    void recheckPlayServices()
    {
            checkPlayServices();
    }

    void checkPlayServices() {
        PlayServicesCheckTask checkTask = new PlayServicesCheckTask();
        // The activity becomes params[0], which queryPlayServicesStatus reads. The trailing null
        // is a second parameter that nothing reads.
        checkTask.execute(this, null);
    }

    ///
    /// Initialization
    ///

    void startInitialization()
    {
        waitForInitialization();
    }

    void waitForInitialization()
    {
        // The task waits off the main thread and reports back through handleInitResult.
        InitTask waiter = new InitTask();
        waiter.execute();
    }

    void handleInitResult(boolean success, String optionalErrorMessage) {
        // On failure the chain stops here. The balloon shows the message saved by InitTask, which
        // may be null, and no connectivity check follows.
        if(!success) {
            BalloonDialogs.showDialog(this, optionalErrorMessage, MyApplication.instance.getAppNameAndEdition());
        }
        else {
            checkInternet();
        }
    }

    void checkInternet() {
        InternetCheckTask checker = new InternetCheckTask();
        // The arguments are never read; checkInternetConnection ignores its params.
        checker.execute((Void)null, (Void)null);
    }

    ///
    ///	User Registration
    ///

    void onInternetChecked() {
        checkRegistration();
    }

    void checkRegistration()
    {
       // registerUserIfNeeded also ends in skipTrialForm, so both branches reach the upgrade step.
       if(MyApplication.instance.getProductRequiresRegistration()) {
           registerUserIfNeeded();
       }
       else
       {
           skipTrialForm();
       }
    }

    void skipTrialForm()
    {
       // Every step from here on leads to launchTransitMap.
       trialForm.setVisibility(View.GONE);
       upgradeLegacyData();
    }

    void upgradeLegacyData()
    {
        // Both callbacks continue to onUpgradeFinished, so a failed upgrade only shows a toast and
        // never blocks the launch.
        UpgradeListener upgradeListener = new UpgradeListener()
        {
            @Override
            public void onComplete() {
                onUpgradeFinished();
            }

            @Override
            public void onFailure(String errorMessage) {
                Toast.makeText(ValidationActivity.this, "Unfortunately we could not upgrade your data from a previous version of the app - apologies for the inconvenience.    Error data: "+errorMessage, Toast.LENGTH_LONG).show();

                onUpgradeFinished();
            }
        };

        // The flow continues only from the listener callbacks. Nothing after this call waits on
        // the upgrade.
        UpgradeManager manager = new UpgradeManager();
        manager.upgrade(upgradeListener);
    }

    void onUpgradeFinished()
    {
        if(!isActivityActive) return;
        applyTrackingPreference();
    }

    void applyTrackingPreference()
    {
        // Tracking defaults to enabled when the key is missing. The analytics call below runs only
        // when the user has turned tracking off.
        boolean enableTracking = MyApplication.instance.getPreferences().getBoolean("enable_tracking", true);
        if(!enableTracking) {
            try {
                GoogleAnalytics ga = GoogleAnalytics.getInstance((Context) this);
                ga.setAppOptOut(true);
            } catch (Exception ex) {
                // Any exception is swallowed, and the launch below still happens.
                if (DebugFlags.enabled)
                    Log.w(TAG, "Could not unset opt out for GAI!");
            }
        }
        launchTransitMap();
    }

    ///
    /// Launch Next Part
    ///

    void launchTransitMap()
    {
        // Only a geo: URI from the launching intent is forwarded to the map; any other data is
        // dropped. The finish() at the end takes this activity off the back stack, so Back from
        // the map does not return here.
        Intent i = new Intent(this, TransitMapActivity.class);
        Uri geoUri = null;
        if(getIntent() != null) {
            geoUri = getIntent().getData();
        }
        if(geoUri != null && geoUri.getScheme().equals("geo"))
        {
            Log.v("Validation", geoUri.toString());

            // clear the previous stack
            if (Build.VERSION.SDK_INT >= 16)
            {
                // finishAffinity needs API 16 or later. It closes the activities below this one in
                // the same task before the map opens.
                finishAffinity();
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else
        {
            geoUri = null;
        }
        if(geoUri != null)
            i.setData(geoUri);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // A custom action marks that the map was opened from this startup path.
        i.setAction("LaunchFromInitActivity");
        startActivity(i);
        finish();
    }

    // -----------------------------------------------------------------------------------------------------------

    ///
    /// Startup Setup
    ///

    void runVanillaSetupIfNeeded()
    {

        // The done flag is saved before the setup runs, so the setup is tried at most once until
        // app data is cleared, even if it throws. The flag lives in a separate "initActivity"
        // preferences file, apart from the app preferences that the setup writes.
        SharedPreferences sp = MyApplication.instance.getSharedPreferences("initActivity", Context.MODE_PRIVATE);
        boolean doneVanillaSetup = sp.getBoolean("doneVanillaSetup", false);

        if(!doneVanillaSetup) {
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("doneVanillaSetup", true);
            e.apply();

            runVanillaSetup();
        }
        else
        {
            if(DebugFlags.enabled) Log.i(TAG, "(Vanilla setup already done)");
        }
    }

    void runVanillaSetup()
    {
        if(DebugFlags.enabled) Log.i(TAG, "VANILLA SETUP...");
        SharedPreferences prefs = MyApplication.instance.getPreferences();
        SharedPreferences.Editor e = prefs.edit();

        // Example: force false and touch off gives both preferences false. Force true and touch
        // off gives show-controls true and speak false. Touch on gives both true.
        boolean forceShowControls = getResources().getBoolean(R.bool.prodOptions_forceShowAccessibilityControlsByDefault);

        boolean touchEnabled = isAccessibilityTouchEnabled(this);

        if(!forceShowControls && !isAccessibilityTouchEnabled(this)) {
            e.putBoolean(getString(R.string.pref_key_access_show_accessibility_controls),false);
            e.putBoolean(getString(R.string.pref_key_access_speak_transit_times), false);
        }
        else {
            e.putBoolean(getString(R.string.pref_key_access_show_accessibility_controls),true);
            e.putBoolean(getString(R.string.pref_key_access_speak_transit_times), touchEnabled);
        }
        e.apply();
        if(DebugFlags.enabled) Log.i(TAG, "VANILLA SETUP DONE");
    }

    void runDisplayDefaultsSetupIfNeeded()
    {
        // Same once-only pattern with its own flag, independent of the vanilla setup.
        SharedPreferences sp = MyApplication.instance.getSharedPreferences("initActivity", Context.MODE_PRIVATE);
        boolean doneDefaultsSetup = sp.getBoolean("doneDisplayDefaults", false);

        if(!doneDefaultsSetup) {
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("doneDisplayDefaults", true);
            e.apply();

            applyDisplayDefaults();
        }
        else
        {
            if(DebugFlags.enabled) Log.i(TAG, "(Display Defaults setup already done)");
        }
    }

    void applyDisplayDefaults()
    {
        if(DebugFlags.enabled) Log.i(TAG, "DISPLAY DEFAULTS SETUP...");
        SharedPreferences prefs = MyApplication.instance.getPreferences();
        SharedPreferences.Editor e = prefs.edit();

        boolean isScreenFairlyLarge = MyApplication.instance.getIsScreenFairlyLarge(this);
        // Large screens get "0" and all others get "1". The values are stored as strings, not
        // ints.
        e.putString("main_screen_display_mode", isScreenFairlyLarge ? "0" : "1");
        e.apply();
        if(DebugFlags.enabled) Log.i(TAG, "DISPLAY DEFAULTS SETUP COMPLETE");
    }
    ///
    /// Registration
    ///

    void registerUserIfNeeded()
    {
        // Reads details saved earlier. Missing names count as empty, and opt-in defaults to true.
        SharedPreferences prefs = MyApplication.instance.getPreferences();
        String email = prefs.getString("user_email", "");
        String forename = prefs.getString("user_forename", "");
        String surname = prefs.getString("user_surname", "");
        boolean optin = prefs.getBoolean("user_optin", true);

        // If all user details are present and the product is not registered yet, submit them
        if(!isAnyFieldEmpty(email, forename, surname))
        {
            // A submission starts only when all three stored values are present and the product is
            // not yet registered.
            if(!ProductRegistrar.isProductRegistered()) {
                submitRegistration(email, forename, surname, optin);
            }
        }

        // continue without waiting for the registration
        skipTrialForm();
    }


    /**
     * Runs blockUntilReady on a background thread. The error message it saves there is read on the
     * main thread in onInitResult, after doInBackground has finished.
     */
    class InitTask extends AsyncTask<Void, Void, Boolean> {

        String errorMessage = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            return blockUntilReady(params);
        }

        protected void onPostExecute(Boolean s) {
            if(!isActivityActive) return;
            onInitResult(s);
        }

        protected Boolean blockUntilReady(Void... params)
        {
            Boolean result;
            // Blocks the worker thread, not the UI. On false, the application's initError is
            // captured for the error balloon.
            if(MyApplication.instance.blockUntilInitialized()) {
                result = true;
            }
            else {
                errorMessage = MyApplication.instance.initError;
                result = false;
            }
            return result;
        }

        protected void onInitResult(Boolean success)
        {
            super.onPostExecute(success);
            handleInitResult(success, errorMessage);
        }
    }

    /**
     * Runs the status query off the main thread and branches on the integer result in
     * onPostExecute.
     */
    private class PlayServicesCheckTask extends AsyncTask<Context, Void, Integer> {

        @Override
        protected Integer doInBackground(Context... params) {
            return queryPlayServicesStatus(params);
        }

        protected void onPostExecute(Integer s) {
            if(!isActivityActive) return;
            onPlayServicesStatus(s);
        }

        protected Integer queryPlayServicesStatus(Context... params)
        {
            Integer result = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(params[0]);
            return result;
        }

        protected void onPlayServicesStatus(Integer result)
        {
            // 0: Play Services are available
            if (result.intValue() == 0) {
                startInitialization();
            } else if (com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(result.intValue())) {
                // Another activity will return to us after fixing the problem
                com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(result.intValue(), ValidationActivity.this, 10).show();
            } else {
                // In this branch initialization never starts. The activity stays open with only a
                // toast.
                Toast.makeText(ValidationActivity.this, getString(R.string.playservices_error_dialog_body), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs InternetChecker.check off the main thread. False shows dialog 2; true continues to
     * registration.
     */
    private class InternetCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return checkInternetConnection(params);
        }

        protected void onPostExecute(Boolean s) {
            if(!isActivityActive) return;
            onInternetCheckResult(s);
        }

        protected Boolean checkInternetConnection(Void... params)
        {
            return InternetChecker.check(ValidationActivity.this);
        }

        protected void onInternetCheckResult(Boolean connected)
        {
            if(!connected) {
                showDialog(2);
            }
            else
            {
                onInternetChecked();
            }
        }

    }

    //
    // Trial Admin
    //

    boolean isAnyFieldEmpty(String email, String forename, String surname)
    {
        // TextUtils.isEmpty treats null and "" alike. For example, a set email and forename with
        // surname "" gives true.
        return TextUtils.isEmpty(email) || TextUtils.isEmpty(forename) || TextUtils.isEmpty(surname);
    }

    void submitRegistration(String email, final String forename, final String surname, boolean optin)
    {
        // When the product is already registered, the registrar call is skipped and the flow goes
        // straight to onRegistrationSuccess.
        if(ProductRegistrar.isProductRegistered()) {
            onRegistrationSuccess();
        }
        else
            {
            ProductRegistrar registrar = new ProductRegistrar();
            ProductRegistrar.RegistrationListener listener = new ProductRegistrar.RegistrationListener()
            {
                @Override
                public void onRegistrationResult(ProductRegistrar.RegistrationResult result) {
                }
            };
            registrar.registerProduct(email, forename, surname, optin, listener);
        }
    }

    void onRegistrationSuccess()
    {
        // Replaces the form's own spinner with the splash spinner, then continues to the upgrade
        // step.
        formSpinner.setVisibility(View.GONE);
        showSpinnerHideForm();
        skipTrialForm();
    }

    void showTrialBlurb()
    {
        // A resource flag decides whether the registration blurb shows at all.
        boolean showRegisterDialog = getResources().getBoolean(R.bool.displayOptions_showTrialBlurbTextInRegistrationDialog);
        if(showRegisterDialog)
        {
            // The long app name fills the template's format placeholder. String.format ignores the
            // argument if the template has no placeholder.
            trialBlurbView.setText(String.format(getString(R.string.registration_blurb_template),getString(R.string.long_app_name)));
            trialBlurbView.setVisibility(View.VISIBLE);
        }
        else {
            trialBlurbView.setVisibility(View.GONE);
        }
    }

    void showSpinnerHideForm()
    {
        trialForm.setVisibility(View.GONE);
        splashSpinner.setVisibility(View.VISIBLE);
    }

    private void markRegistrationSkipped()
    {
        SharedPreferences prefs = MyApplication.instance.getPreferences();
        SharedPreferences.Editor e = prefs.edit();
        // Writes the same flag as skipRegistration but changes no views. The caller continues the
        // flow.
        e.putBoolean("user_skip_registration_v2", true);
        e.apply();
    }

    void skipRegistration()
    {
        // Runs from the skip button of dialog 4. It records the choice, shows the splash spinner,
        // then continues to the upgrade step.
        SharedPreferences prefs = MyApplication.instance.getPreferences();
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("user_skip_registration_v2", true);
        e.apply();
        showSpinnerHideForm();
        skipTrialForm();
    }

}
