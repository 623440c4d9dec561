/*
 * Drop-down popup that mirrors a JourneyTracker's progress. It inflates its own layout once in the
 * constructor and starts in the disabled look. After setJourneyTracker binds a tracker, the popup
 * registers as that tracker's listener, and each tracker callback rewrites one text field or the
 * start/pause button. Alert messages appear in a banner that a Handler hides after a delay, and
 * they re-show the popup at the last anchor given to showAsDropDown. Button clicks and forced
 * re-shows are not handled here; they go to every registered TrackJourneyPopupWindowListener, in
 * the order the listeners were added.
 */
package com.lanraren.buschecker.ui.actionprovider;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.markers.SpanTagHandler;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.datamodel.v2.journeytracking.JourneyTracker;
import com.lanraren.buschecker.datamodel.v2.journeytracking.JourneyTrackerListener;

import java.util.ArrayList;

/**
 * Show user progress with the JourneyTracker code
 */
public class TrackJourneyPopupWindow extends PopupWindow implements JourneyTrackerListener
{

    /**
     * Callbacks for the owner of the popup; every listener added through addListener receives each
     * event.
     */
    public interface TrackJourneyPopupWindowListener {
        void onForceShown();
        void onClickStartPauseButton();
        void onClickOptionsButton();
    }

    /**
     * Currently bound tracker, or null when none; setJourneyTracker and clearJourneyTracker keep
     * it in step with this popup's registration as a listener on that tracker.
     */
    JourneyTracker mJourneyTracker = null;
    /**
     * Used only to look up strings; view inflation goes through the application context instead.
     */
    Context mContext;

    // tell the user about an alert for this many seconds after the alert message is received.
    protected static final int SECONDS_TO_ALERT_FOR_ALERT_MESSAGE = 10;

    // UI fields
    ImageView mLocationImage = null;
    TextView mInstructionTextView = null;
    TextView mDistToInstructionTextView = null;
    TextView mDistToJourneyEndTextView = null;
    TextView mTrackerStatusTextView = null;         // short message about the current tracking status
    View mAlertContentView = null;
    TextView mAlertMessageTextView = null;
    View mTopContentView = null;
    Button mStartPauseButton = null;

    // keep track of anchor view on show dropdown, so we can show the popup again later
    View mAnchorView = null;


    // a delegate to clear / hide our alert content view
    Handler dismissAlertsHandler = new Handler();

    /**
     * Listeners in registration order; addListener keeps duplicates out, and the onClick and
     * onForceShown fan-out methods notify in this order.
     */
    ArrayList<TrackJourneyPopupWindowListener> listeners = new ArrayList<TrackJourneyPopupWindowListener>();

    /**
     * All views are built and cached here, so the popup already shows its disabled look before any
     * tracker is bound.
     */
    public TrackJourneyPopupWindow(Context context) {
        super(context);
        mContext = context;
        configureDefaults();
    }


    /**
     * Show the popup window as a drop down
     *
     * @param anchor
     */
    @Override
    public void showAsDropDown(View anchor) {
        // The anchor is recorded after the base call so onAlertMessage can re-show the popup at
        // the same place; the other showAsDropDown overloads are not overridden and leave the
        // recorded anchor unchanged.
        super.showAsDropDown(anchor);

        // - keep track of anchor view, so we can show the popup again later
        mAnchorView = anchor;
    }



    /**
     * Builds the content view and caches view references; configureInterfaceDisabled must run last
     * because it writes to nearly every cached view, so calling it earlier would hit null fields.
     */
    void configureDefaults() {

        this.setBackgroundDrawable(null);

        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        // A full-width strip whose height follows the inflated content.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // inflate the dropdown layout as the popup content
        View popupView = null;
        {
            // The application context's inflater is used with no parent view, so the layout root's
            // own size params are not applied and the popup's width and height come from the calls
            // above.
            LayoutInflater layoutInflater
                    = (LayoutInflater) MyApplication.instance.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            popupView = layoutInflater.inflate(R.layout.trackjourney_menu_dropdown_layout, null);
            this.setContentView(popupView);
        }

        // populate views
        // for the track journey menu dropdown
        {
            mLocationImage = (ImageView) popupView.findViewById(R.id.trackjourney_menu_dropdown_imageview_location);
            mInstructionTextView = (TextView) popupView.findViewById(R.id.trackjourney_menu_dropdown_textview_mainInstruction);
            mDistToInstructionTextView = (TextView) popupView.findViewById(R.id.trackjourney_menu_dropdown_textview_distancetomaininstruction);
            mDistToJourneyEndTextView = (TextView) popupView.findViewById(R.id.trackjourney_menu_dropdown_textview_distancetojourneyend);
            mTrackerStatusTextView = (TextView) popupView.findViewById(R.id.trackjourney_menu_dropdown_textview_progress);
        }

        // for the top content section
        {
            mTopContentView = popupView.findViewById(R.id.trackjourney_menu_dropdown_topsection_layout);
            mAlertContentView = popupView.findViewById(R.id.trackjourney_menu_dropdown_alert_layout);
            mAlertMessageTextView = (TextView) popupView.findViewById(R.id.trackjourney_menu_dropdown_alert_label_textview);
        }

        // for the bottom content layout
        {
            mStartPauseButton = (Button) popupView.findViewById(R.id.trackjourney_menu_dropdown_button_startpause);
            // Clicks are not acted on here; they are forwarded to the popup's listeners.
            mStartPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickStartPauseButton();
                }
            });

            Button optionsButton = (Button) popupView.findViewById(R.id.trackjourney_menu_dropdown_button_options);
            optionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickOptionsButton();
                }
            });
        }



        // configure the interface defaults
        configureInterfaceDisabled();
    }

    /**
     * Reconfigure the user interface to show that we are not tracking a journey
     */
    void configureInterfaceDisabled() {

        // set the alpha level to show the layout is not in 'active' mode
        mTopContentView.setAlpha(0.35f);

        // Idle placeholders; the null-distance string fills both distance fields until a bound
        // tracker supplies values.
        mInstructionTextView.setText(mContext.getString(R.string.tracking_not_tracking));
        mTrackerStatusTextView.setText(mContext.getString(R.string.tracking_status_off));
        mDistToInstructionTextView.setText(mContext.getString(R.string.tracking_null_dist));
        mDistToJourneyEndTextView.setText(mContext.getString(R.string.tracking_null_dist));
        mAlertMessageTextView.setText("");
        mAlertContentView.setVisibility(View.GONE);
        mStartPauseButton.setText(mContext.getString(R.string.tracking_start));
        endBlinkingView();
    }

    /**
     * Reconfigure interface for having just started tracking
     */
    void configureInterfaceEnabled() {
        // set the alpha level to show the layout is in 'active' mode
        mTopContentView.setAlpha(1.0f);

        // no instruction yet
        mInstructionTextView.setText("");

        // show the 'waiting for fix' message
        mTrackerStatusTextView.setText(mContext.getString(R.string.tracking_status_no_fix));

        // same for distance fields
        mDistToInstructionTextView.setText("");
        // The fields are blanked rather than filled; setJourneyTracker refreshes them right after
        // calling onBeginTracking.
        mDistToJourneyEndTextView.setText("");

        // start the blinking view
        beginBlinkingView();
    }

    void beginBlinkingView() {
    }

    void endBlinkingView() {
    }

    /**
     * Show a short message to get the user's attention.
     *
     * @param alertMessage   - message to show to the user
     * @param alertDurationInSeconds  - how long to display the message for
     */
    void showAlert(String alertMessage, int alertDurationInSeconds) {
        // Each call replaces the message and restarts the countdown, so rapid alerts keep the
        // banner up until the full duration after the latest one; with the default 10 seconds the
        // hide runs 10 * 1000 = 10000 ms later.
        mAlertContentView.setVisibility(View.VISIBLE);
        mAlertMessageTextView.setText(alertMessage);

        // remove any existing dismissAlerts actions we've scheduled to run
        dismissAlertsHandler.removeCallbacksAndMessages(null);

        // schedule a new action
        dismissAlertsHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on the looper of the thread that created this popup, because the Handler
                // was built with no explicit looper.
                hideAlert();
            }
        }, (alertDurationInSeconds * 1000));         // convert to milliseconds
    }

    void hideAlert() {
        mAlertContentView.setVisibility(View.GONE);
        mAlertMessageTextView.setText("");
    }



    /**
     * Unbinds the tracker: the popup stops listening to it and returns to the disabled look; when
     * no tracker is bound, nothing happens.
     */
    void clearJourneyTracker() {
        if (mJourneyTracker != null) {

            // reapply defaults
            configureInterfaceDisabled();
            mStartPauseButton.setText(mContext.getString(R.string.tracking_start));
            endBlinkingView();

            // Unregistering before dropping the reference stops the old tracker from calling back
            // into the update methods, which read mJourneyTracker without a null check.
            mJourneyTracker.removeListener(this);
            mJourneyTracker = null;

            // set interface
            configureInterfaceDisabled();
        }
    }

    private JourneyTracker getJourneyTracker() {
        return mJourneyTracker;
    }


    /**
     * Set our journey tracker object.
     * - updates UI according to current JourneyTracker state
     * - configures UI to use the JourneyTracker hereon in
     *
     * @param journeyTracker
     */
    public void setJourneyTracker(JourneyTracker journeyTracker) {

        // clear the tracker object
        if (journeyTracker == null) {
            // Passing null is how callers unbind.
            clearJourneyTracker();
        }
        // bind a new tracker object, unless it equals the current one
        else if ((mJourneyTracker == null) || (!mJourneyTracker.equals(journeyTracker))) {

            // remove any existing tracker
            if (mJourneyTracker != null) {
                // Reached only when the new tracker is not equal to the bound one; binding an
                // equal tracker again does nothing, not even a UI refresh. Any previous tracker is
                // detached first, so only one tracker feeds this popup.
                mJourneyTracker.removeListener(this);
                mJourneyTracker = null;
            }

            // set the new tracker object
            mJourneyTracker = journeyTracker;
            mJourneyTracker.addListener(this);

            // configure UI according to tracker state
            if (journeyTracker.isTracking) {
                // The tracker's flags pick the mode; a tracker that is neither tracking nor paused
                // gets the disabled look, and the fields below are then refreshed.
                onBeginTracking();
            }
            else if (journeyTracker.isPaused) {
                onPauseTracking();
            }
            else {
                configureInterfaceDisabled();
            }

            // update other fields
            onCurrentInstructionUpdated();
            // Pulls the current values from the newly bound tracker so the fields don't wait for
            // its next callback.
            onDistanceToCurrentInstructionUpdated();
            onDistanceToJourneyEndUpdated();
            onTrackerStatusUpdated();
        }
    }




    /*********** JourneyTrackerListener **************/

    @Override
    public void onAlertMessage(String alertMessage) {
        // The banner is updated first. If the popup was dismissed, it is shown again at the
        // remembered anchor and listeners are told through onForceShown; with no anchor recorded,
        // the alert stays inside the hidden popup.
        showAlert(alertMessage, SECONDS_TO_ALERT_FOR_ALERT_MESSAGE);

        // show the popup again if it is hidden, so the alert is seen
        if (!isShowing() && (mAnchorView != null)) {
            showAsDropDown(mAnchorView);

            onForceShown();
        }
    }

    /**
     * These two tracker events have no visible effect in this popup.
     */
    @Override
    public void onProcessedNewLocation() {}

    @Override
    public void onCurrentLegIndexChanged() {}

    @Override
    public void onCurrentInstructionUpdated() {

        // update fields in current visible layout view
        {
            // A null or empty instruction clears the field; otherwise the HTML is rendered, and
            // tags that Html does not handle itself are passed to SpanTagHandler.
            String instructionHTML = mJourneyTracker.getCurrentInstructionHTML();
            if (TextUtils.isEmpty(instructionHTML)) {
                mInstructionTextView.setText("");
            }
            else {
                mInstructionTextView.setText(Html.fromHtml(instructionHTML, null, new SpanTagHandler()));
            }
        }
    }

    @Override
    public void onDistanceToCurrentInstructionUpdated() {
        // A null distance shows as an empty field, via friendlyFormatDistance.
        mDistToInstructionTextView.setText(friendlyFormatDistance(mJourneyTracker.distanceToCurrentInstruction));
    }

    @Override
    public void onTrackerStatusUpdated() {
        // update status message in current visible layout view
        mTrackerStatusTextView.setText(mJourneyTracker.getTrackerStatusAsString());
    }

    @Override
    public void onDistanceToJourneyEndUpdated() {
        mDistToJourneyEndTextView.setText(friendlyFormatDistance(mJourneyTracker.getDistanceToEndOfJourney()));
    }


    @Override
    public void onBeginTracking() {

        // The enabled look comes first; the button then offers pause.
        configureInterfaceEnabled();
        mStartPauseButton.setText(mContext.getString(R.string.tracking_pause));
        beginBlinkingView();
    }

    @Override
    public void onResumeTracking() {

        // Unlike onBeginTracking, a resume leaves the fields and opacity alone and only switches
        // the button to pause.
        mStartPauseButton.setText(mContext.getString(R.string.tracking_pause));
        beginBlinkingView();
    }

    @Override
    public void onPauseTracking() {

        // Pausing keeps the active look and the field values; only the button returns to start.
        mStartPauseButton.setText(mContext.getString(R.string.tracking_start));
        endBlinkingView();
    }

    /**
     * Notify listeners that the start / pause button was clicked
     */
    public void onClickStartPauseButton() {

        for (TrackJourneyPopupWindowListener listener : listeners) {
            listener.onClickStartPauseButton();
        }
    }

    /**
     * Notify listeners that the options button was clicked
     */
    public void onClickOptionsButton() {
        for (TrackJourneyPopupWindowListener listener : listeners) {
            listener.onClickOptionsButton();
        }
    }

    /**
     * Sent to listeners after onAlertMessage re-shows a dismissed popup.
     */
    public void onForceShown() {
        for (TrackJourneyPopupWindowListener listener : listeners) {
            listener.onForceShown();
        }
    }


    /**
     * Add an event listener to this instance
     * @param listener
     */
    public void addListener(TrackJourneyPopupWindowListener listener) {
        // Adding the same listener twice has no effect, so it receives each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove an event listener from this instance
     * @param listener
     */
    public void removeListener(TrackJourneyPopupWindowListener listener) {
        // Removing a listener that was never added is a no-op.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }




    // helper functions

    String friendlyFormatDistance(Double distance) {
        // Null becomes an empty string; otherwise the double is narrowed to float before
        // UserLocationTracker formats it, e.g. 1234.5 is passed as 1234.5f.
        return (distance == null ? "" : UserLocationTracker.formatDistance((float) distance.doubleValue()));
    }
}
