/*
 * Base for activities holding a GoogleApiClient: a subclass builds it with connectApis(), then the
 * activity connects in onStart, disconnects in onStop and detaches its callbacks in onDestroy.
 * Connection events are forwarded to the overridable onApiConnected and onApiSuspended hooks. On
 * failure it starts the Play services resolution flow or shows an error dialog, and a
 * resolvingError flag, kept across recreation, blocks new connect attempts until the result
 * returns or the dialog closes.
 */
package com.lanraren.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.Toast;

import com.lanraren.resources.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class GoogleApiActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = GoogleApiActivity.class.getSimpleName();

    private static final String STATE_RESOLVING_ERROR = "resolving_error";

    public GoogleApiClient apiClient = null;

    /**
     * True while a resolution activity or error dialog is pending; onStart skips connecting while
     * it is set.
     */
    private boolean resolvingError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {
            // Restoring the flag keeps a recreated activity from reconnecting while a resolution
            // is still underway.
            resolvingError = savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        }
    }

    /**
     * Must run before onStart, such as from a subclass's onCreate, because onStart, onStop and
     * onDestroy use apiClient without a null check. LocationServices.API is always added, with the
     * given APIs on top.
     */
    protected void connectApis(Api... apis) {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this)
                .addApi(com.google.android.gms.location.LocationServices.API)
                .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this);

        for(Api api : apis) {
            builder.addApi(api);
        }

        apiClient = builder.build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(!resolvingError) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Disconnecting here releases the connection whenever the activity stops; onStart connects
        // again.
        apiClient.disconnect();

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        apiClient.unregisterConnectionCallbacks((GoogleApiClient.ConnectionCallbacks)this);
        apiClient.unregisterConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener)this);

        apiClient = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_RESOLVING_ERROR, resolvingError);
    }

    @Override
    public void onConnected(Bundle bundle) {
        if(DebugFlags.enabled) {
            Log.i(TAG, "Google API Client connected.");
        }

        onApiConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if(DebugFlags.enabled) {
            Log.i(TAG, "Google API Client Connection suspended");
        }

        onApiSuspended(cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if(DebugFlags.enabled) {
            Log.w(TAG, "Google API Client FAILED to connect.");
        }

        // Only one resolution runs at a time: a failure reported while the flag is set is ignored.
        if (!resolvingError) {
            if (result.hasResolution()) {
                try {
                    resolvingError = true;
                    // Starts resolution with request code 1001; onActivityResult clears the flag
                    // when that result returns.
                    result.startResolutionForResult(this, 1001);
                } catch(IntentSender.SendIntentException ex) {
                    // If the resolution intent cannot be sent, connecting again retries from the
                    // start.
                    apiClient.connect();
                    ex.printStackTrace();
                }
            } else {
                showErrorDialog(result.getErrorCode());
                resolvingError = true;
            }
        }
    }

    /**
     * Empty hooks for subclasses; onApiConnected runs after each successful connect.
     */
    protected void onApiConnected(Bundle bundle) {

    }

    protected void onApiSuspended(int cause) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1001) {
            resolvingError = false;

            switch(resultCode) {
                case Activity.RESULT_OK:
                    // The check avoids a second connect call if the client is already connecting
                    // or connected.
                    if(!apiClient.isConnecting() && !apiClient.isConnected()) {
                        apiClient.connect();
                    }

                    break;

                default:
                    // Any result other than RESULT_OK, including the user cancelling, leaves the
                    // client unconnected and shows a toast.
                    Toast.makeText(this, getString(R.string.common_google_play_services_unknown_issue), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    private void showErrorDialog(int errorCode) {
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();
        Bundle args = new Bundle();
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "errordialog");
    }

    /* Called from error dialog fragment when it is dismissed */
    public void clearResolvingError() {
        resolvingError = false;
    }

    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {
        public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int errorCode = this.getArguments().getInt("dialog_error");
            // Passing 1001 sends any activity the dialog launches back through the same branch of
            // onActivityResult.
            return com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(errorCode, this.getActivity(), 1001);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Dismissal clears the flag so the next onStart connects again; the cast requires the
            // host to be a GoogleApiActivity.
            super.onDismiss(dialog);
            ((GoogleApiActivity)this.getActivity()).clearResolvingError();
        }
    }
}
