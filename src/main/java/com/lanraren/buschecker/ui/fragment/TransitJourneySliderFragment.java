/*
 * Drives a horizontal seek bar that scrubs along the active journey and keeps three text views, a
 * mode icon and a host listener in step with the thumb. Progress runs from 0 to maxProgress and is
 * converted to and from the pixel x space used by legs and stops through progressToX and
 * xToProgress, which need the track width measured by the layout listener. Every progress change
 * goes through onProgressChanged: 0 shows origin details, maxProgress shows destination details,
 * and anything else finds the leg and stop under x. The current leg, stop call and last notified x
 * persist between calls, so text and listener updates happen only on change until resetTracking
 * clears them.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.datamodel.v2.JourneyLeg;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitJourneyLeg;
import com.lanraren.buschecker.datamodel.v2.TransitStopScheduledCall;
import com.lanraren.buschecker.markers.JourneyProgressRenderer;
import com.lanraren.buschecker.markers.SpanTagHandler;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.buschecker.ui.agency.AgencyLogo;
import com.lanraren.resources.R;
import com.lanraren.ui.FragmentBase;
import com.google.android.gms.maps.model.LatLng;

public class TransitJourneySliderFragment extends FragmentBase implements SeekBar.OnSeekBarChangeListener {

    /**
     * Shared by every instance and passed to Html.fromHtml for all summary text rendered here.
     */
    protected static final SpanTagHandler htmlTagHandler = new SpanTagHandler();
    private static final String TAG = TransitJourneySliderFragment.class.getSimpleName();

    /**
     * @return A new instance of fragment TransitJourneySliderFragment.
     */
    public static TransitJourneySliderFragment newInstance(boolean is3DMode) {
        TransitJourneySliderFragment fragment = new TransitJourneySliderFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARG_3DMODE", is3DMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the journey from the application's data source on every call instead of caching it, so
     * each method sees whichever journey is active at that moment, possibly null.
     */
    protected Journey getJourney() {
        return MyApplication.instance.getDataSource().getActiveJourney();
    }

    /**
     * Set from the host activity in onAttach and cleared in onDetach; every notify method checks
     * it for null, so events raised while detached are dropped.
     */
    private TransitJourneySliderFragmentListener listener;

    protected ImageView travelModeIcon;
    protected SeekBar seekBar;
    protected TextView journeySummaryView;
    protected TextView legSummaryView;
    protected TextView timeView;
    protected ImageButton threeDToggleButton;
    protected boolean is3DMode;

    /**
     * Compared by reference in updateForProgress to detect a new stop or leg; resetTracking nulls
     * both, so the next update treats the position as fresh.
     */
    private TransitStopScheduledCall currentStopCall;
    private JourneyLeg currentLeg;
    private int lastStopIndex = -1;
    /**
     * The x of the last position sent for a leg without stop calls; a new one is sent only when x
     * moves more than mapUpdateThreshold away from it.
     */
    private float lastMapProgress;
    private float mapUpdateThreshold;
    /**
     * Pixel span that the thumb centre can travel, known only after layout; progressToX and
     * xToProgress scale by it, so conversions made before then give meaningless results.
     */
    private int usableTrackWidth;
    private int seekBarWidth;
    private int thumbWidth;
    private int thumbPadding;
    private int thumbHalfWidth;
    /**
     * Range 0 to 1,000,000 keeps the pixel-to-progress round trip fine-grained, and its two ends
     * are reserved for the origin and destination summaries.
     */
    private int maxProgress=1000 * 1000;


    public TransitJourneySliderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.transit_journey_slider_fragment, container, false);

        // A saved state takes priority over the arguments, so a mode changed later through
        // set3DMode survives recreation.
        if(savedInstanceState!=null) {
            is3DMode = savedInstanceState.getBoolean("ARG_3DMODE", false);
        } else {
            if (getArguments() != null) {
                is3DMode = getArguments().getBoolean("ARG_3DMODE");
            }
        }

        travelModeIcon = (ImageView) v.findViewById(R.id.explorer_leg_travel_mode);
        seekBar = (SeekBar)v.findViewById(R.id.explorerSeekBar);
        journeySummaryView = (TextView) v.findViewById(R.id.explorerJourneySummary);
        legSummaryView = (TextView) v.findViewById(R.id.explorerLegSummary);
        timeView = (TextView) v.findViewById(R.id.explorerTime);
        threeDToggleButton = (ImageButton) v.findViewById(R.id.explorer3DToggleButton);
        // The button only asks the host; the mode itself changes when the host calls set3DMode.
        threeDToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle3DRequested();
            }
        });

        seekBar.setMax(maxProgress);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(this);

        // thumbWidth comes from the drawable's intrinsic size, while thumbHalfWidth below comes
        // from a separate dimension resource; both feed the track geometry.
        Drawable d = getResources().getDrawable(R.drawable.transit_journey_slider_thumb);
        thumbWidth = d.getIntrinsicWidth();
        seekBar.setThumb(d);
        thumbPadding = (int) getResources().getDimension(R.dimen.explorer_thumb_padding);
        seekBar.setThumbOffset(thumbPadding);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With the split turned off, the progress drawable is drawn unbroken under the thumb
            // instead of being cut around it.
            seekBar.setSplitTrack(false);
        }

        thumbHalfWidth = (int) (getResources().getDimension(R.dimen.explorer_thumb_width) / 2);

        // Minimum change in x, in pixels, before a position on a leg without stop calls is sent to
        // the listener again.
        mapUpdateThreshold = getResources().getDimension(R.dimen.explorer_notify_width_change);

        // Track widths are unknown until the first layout pass, so the listener fills them in
        // rather than this method.
        setupLayoutListener();

        update3DButton();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            listener= (TransitJourneySliderFragmentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement TransitJourneySliderFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("ARG_3DMODE", is3DMode);
    }



    protected void setupLayoutListener() {
        if(seekBar!=null) {
            seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Passes with zero width are ignored and the listener stays registered; the
                    // first pass with a real width computes the geometry once and unregisters.
                    if(seekBar.getWidth()>0) {
                        // removeOnGlobalLayoutListener exists only from API 16, so older versions
                        // use the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        if(DebugFlags.enabled) {
                            Log.d(TAG, "New SeekBar layout w: " +  seekBar.getWidth() + " h:"+seekBar.getHeight() + " paddingLeft:"+seekBar.getPaddingLeft()+" paddingRight:"+seekBar.getPaddingRight());
                        }
                        // Example: width 640 with 20 px padding on each side gives seekBarWidth
                        // 600; with thumbWidth 40 and thumbPadding 5, usableTrackWidth is 600 - 40
                        // + 10 = 570.
                        seekBarWidth = seekBar.getWidth()-seekBar.getPaddingLeft()-seekBar.getPaddingRight();
                        usableTrackWidth = (seekBarWidth-thumbWidth+thumbPadding*2);

                        // Renders the track drawable at the measured size and moves the thumb to
                        // the departure point.
                        updateProgressDrawable();

                        // Refresh again shortly after the layout pass
                        Handler handler = new Handler();
                        // The delayed refresh pushes the current progress through
                        // onProgressChanged even if setProgress left the value unchanged; the
                        // isAdded check keeps it from touching views after the fragment is gone.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isAdded()) {
                                    refreshProgress();
                                }
                            }
                        }, 200);
                    }
                }
            });
        }
    }


    /**
     * While seekBarWidth is still 0 it registers another layout listener and returns false; once
     * measured it re-renders the track, which also moves the thumb back to the departure point.
     */
    public boolean isLayoutReady() {
        if(seekBarWidth==0) {
            setupLayoutListener();
            return false;
        } else {
            updateProgressDrawable();
            return true;
        }
    }


    /**
     * With no journey the bar is hidden and reset to 0; otherwise the journey is drawn once into a
     * drawable sized to the measured track, and the thumb goes to the departure point, or to 0 if
     * there is none.
     */
    protected void updateProgressDrawable() {
        Journey journey =getJourney();
        if (journey==null) {
            seekBar.setVisibility(View.INVISIBLE);
            setProgressPosition(0);
        } else {
            //Do a one-off, pre-rendering of the actual track within its own drawable for the SeekBar indicator
            Drawable progressDrawable = JourneyProgressRenderer.getProgressDrawable(seekBar.getContext(), journey, seekBarWidth, seekBar.getHeight());
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setProgressDrawable(progressDrawable);
            PlacePoint startingPoint = journey.getDeparturePlacePoint();
            if (startingPoint != null) {
                seekToPlacePoint(startingPoint);
            } else {
                setProgressPosition(0);
            }
        }
    }

    /**
     * Forwards to the host only while a listener is attached; legProgress is a 0 to 1 fraction of
     * the leg's line.
     */
    public void notifyPositionChanged(boolean byUser, JourneyLeg leg, float legProgress, LatLng latLng, TransitStopScheduledCall stopCall) {
        if(listener != null) {
            listener.onPositionChanged(byUser, leg, legProgress, latLng, stopCall);
        }
    }

    public void notifyOriginReached(boolean byUser) {
        if(listener != null) {
            listener.onOriginReached(byUser);
        }
    }

    public void notifyDestinationReached(boolean byUser) {
        if(listener != null) {
            listener.onDestinationReached(byUser);
        }
    }

    protected void toggle3DRequested() {
        if(listener != null) {
            listener.on3DToggleRequested();
        }
    }

    //Note - this also triggers a reset of all tracking status - including current leg and stop and a change event for the leg
    public void refreshProgress() {
        // Clearing tracking first makes updateForProgress treat the current leg and stop as new,
        // so texts are rewritten and the host is notified even without movement, always reported
        // as fromUser true.
        resetTracking();
        if(seekBar !=null) {
            onProgressChanged(seekBar, seekBar.getProgress(), true);
        }
    }

    /**
     * Values above maxProgress are ignored rather than clamped; accepted values reach
     * onProgressChanged through the seek bar's registered listener.
     */
    void setProgressPosition(int fromLeft) {
        if(fromLeft<=maxProgress) {
            seekBar.setProgress(fromLeft);
        }
    }

    /**
     * Only swaps the button background; the listener is not notified.
     */
    public void set3DMode(boolean is3DMode) {
        this.is3DMode = is3DMode;
        update3DButton();
    }

    /**
     * Walks the legs in order and stops at the first hit: a matching leg origin puts x halfway
     * through that leg's lead-in, and otherwise a matching stop call on a transit leg puts x at
     * that stop. The last stop call of each leg is never checked, since the loop ends at size()-1.
     * With no match, the journey destination maps to maxProgress and any other place to 0.
     */
    public void seekToPlacePoint(PlacePoint placePoint) {
        if(placePoint!=null) {
            boolean located = false;
            float x = 0;
            Journey journey = getJourney();
            if (journey != null && journey.legs != null) {
                for (int i = 0; !located && i < journey.legs.size(); i++) {
                    JourneyLeg leg = journey.legs.get(i);
                    if (PlacePoint.sameOrPrimaryCodesMatch(placePoint,leg.originPlacePoint)) {

                        // Example: legStart 100 and lineStart 120 give x = 110, the middle of the
                        // walking part before the line.
                        x = leg.legStart + (leg.lineStart-leg.legStart)/2f;

                        located = true;

                    } else if (leg instanceof TransitJourneyLeg) {
                        TransitJourneyLeg tleg = (TransitJourneyLeg) leg;
                        if (tleg.scheduledStopCalls != null) {
                            for (int si = 0; !located && si < tleg.scheduledStopCalls.size() - 1; si++) {
                                TransitStopScheduledCall stopCall = tleg.scheduledStopCalls.get(si);
                                if (PlacePoint.sameOrPrimaryCodesMatch(placePoint,stopCall.stop)) {
                                    x = stopCall.stopProgress;
                                    located = true;
                                }
                            }
                        }
                    }
                }
            }
            int val=0;
            if (located) {
                val=xToProgress(x);
            } else if (journey != null && PlacePoint.sameOrPrimaryCodesMatch(placePoint, journey.destinationPlacePoint)) {
                val=maxProgress;
            }
            setProgressPosition(val);
        }
    }

    /**
     * Maps a fraction linearly across the whole leg, lead-in included. Example: legStart 100,
     * lineStart 120, lineLength 200 give x1 = 320, and a fraction of 0.25 gives x = 100 + 0.25 *
     * 220 = 155.
     */
    public void seekToLegFraction(JourneyLeg leg, double legFraction) {
        if(leg!=null) {
            // Both ends are leg positions in the same x space that xToProgress expects.
            float x0 = leg.legStart;
            float x1 = leg.lineStart+leg.lineLength;
            float x = x0 + ((float)legFraction * (x1 - x0));

            setProgressPosition(xToProgress(x));
        }
    }

    /**
     * With only one stop given it seeks by place matching to that stop; with both it interpolates
     * between their x positions, a null fraction meaning stopA itself.
     */
    public void seekBetweenStops(JourneyLeg leg, TransitStopScheduledCall stopA, TransitStopScheduledCall stopB, Double fraction) {
        if(leg!=null && (stopA!=null || stopB!=null)) {
            if(stopB==null) {
                //Use stopA
                seekToPlacePoint(stopA.stop);
            } else if(stopA==null) {
                //Use stopB
                seekToPlacePoint(stopB.stop);
            } else {
                //Use between the two
                float stopAx = stopA.stopProgress;
                float stopBx = stopB.stopProgress;

                float legFraction = fraction == null ? 0 : fraction.floatValue();

                // Example: stopA at 200, stopB at 260 and fraction 0.5 give x = 230.
                float x = stopAx + (legFraction * (stopBx - stopAx));

                setProgressPosition(xToProgress(x));

            }
        }
    }

    protected void update3DButton() {
        int imageRes;
        if (is3DMode) {
            imageRes = R.drawable.three_d_button_background_on;
        } else {
            imageRes = R.drawable.three_d_button_background_off;
        }
        threeDToggleButton.setBackgroundResource(imageRes);
    }

    /**
     * Example: usableTrackWidth 570, thumbHalfWidth 20 and progress 500,000 give x = 285 + 0.5 +
     * 20 = 305.5.
     */
    protected float progressToX(float progress) {
        //Given the position in the SeekBar get the actual x position in the horizontal orientation of the overall component
        float x = (usableTrackWidth * progress / maxProgress) + 0.5f + thumbHalfWidth;
        return x;
    }

    /**
     * Inverse of progressToX, truncated toward zero: x 305.5 gives (305.5 - 0.5 - 20) * 1,000,000
     * / 570 = 500,000. The product is float arithmetic, so it does not overflow int before the
     * division.
     */
    protected int xToProgress(float x) {
        final int val = (int) ((x - 0.5f - thumbHalfWidth) * maxProgress / usableTrackWidth);
        return val;
    }

    /**
     * Finds the leg under the thumb and refreshes texts and icon when the leg changes. It then
     * notifies the host at each new stop on legs with stop calls, or after x moves past
     * mapUpdateThreshold on other legs.
     */
    protected void updateForProgress(boolean fromUser, int progress) {
        Journey journey = getJourney();
        if(journey!=null) {
            float x = progressToX(progress);

            JourneyLeg progressLeg=null;
            //Check each part of the journey
            for(int i=0;i<journey.legs.size();i++) {
                JourneyLeg leg = journey.legs.get(i);
                progressLeg = leg;
                if(x>=leg.legStart && x<=leg.lineStart+leg.lineLength) {
                    //x is within the leg
                    break;
                }
            }
            if(progressLeg!=null) {
                float legProgress;
                // legProgress is a percentage of the line only, with the lead-in before lineStart
                // counted as 0. Example: lineStart 120, lineLength 200 and x 220 give 50, sent to
                // the listener as 0.5.
                if(x<progressLeg.lineStart) {
                    //X is to the left of the line i.e. still walking
                    legProgress=0;
                } else {
                    legProgress = (x - progressLeg.lineStart) * 100 / progressLeg.lineLength;
                }
                // A leg change resets the stop and throttle state, so the first stop or position
                // on the new leg is always reported.
                if(currentLeg !=progressLeg) {
                    //Started a new leg

                    resetTracking();

                    currentLeg = progressLeg;
                    if (DebugFlags.enabled) {
                        Log.d(TAG, "Leg changed to:" + progressLeg.summaryHTML);
                    }


                    String journeyDisplayHTML;
                    String legDisplayHTML;
                    String timeDisplayStr;

                    if(progressLeg.hasStopCalls()) {
                        //Scrolling through a transit leg, where we want to stay on the same summary, and only update as we reach a new stop
                        journeyDisplayHTML = journey.summaryHTML;
                        legDisplayHTML = "";//Filled in once we know where our current stop is
                        timeDisplayStr = "";
                    } else {
                        //Just show the full leg info for now
                        journeyDisplayHTML = progressLeg.originPlacePoint != null ? progressLeg.originPlacePoint.getNicknameOrName() : journey.summaryHTML;
                        legDisplayHTML = progressLeg.summaryHTML;
                        timeDisplayStr = TimeHelper.formatDuration(getActivity(), progressLeg.duration);
                    }

                    // Null HTML becomes empty text, so a leg without a summary clears the view
                    // rather than keeping stale text.
                    CharSequence journeyText = journeyDisplayHTML == null ? "" : Html.fromHtml(journeyDisplayHTML, null, htmlTagHandler);
                    CharSequence legText = legDisplayHTML == null?"" : Html.fromHtml(legDisplayHTML, null, htmlTagHandler);
                    journeySummaryView.setText(journeyText);
                    legSummaryView.setText(legText);
                    timeView.setText(timeDisplayStr);

                    updateLegIcon(progressLeg);
                }

                if(progressLeg.hasStopCalls()) {
                    String headline="";

                    //Check whether we have travelled/stopped at a new stop
                    TransitStopScheduledCall stopCall = progressLeg.getStopScheduledCallForProgress(x);

                    // Without a resolved stop nothing is shown or sent for this progress value.
                    if(stopCall!=null && stopCall.stop!=null) {
                        if(currentStopCall !=stopCall) {
                            //Only if this is the first time we have found this stop or if it has changed, then send notification of change
                            headline=stopCall.stop.getNicknameOrName();

                            currentStopCall =stopCall;

                            legSummaryView.setText(headline);

                            timeView.setText(stopCall.getDisplayTimeFormatted(getActivity()));

                            // Stop legs report the stop's own position rather than a point
                            // interpolated along the path.
                            notifyPositionChanged(fromUser, progressLeg, legProgress / 100f, stopCall.stop.getLatLng(), stopCall);
                        }
                    } else if(DebugFlags.enabled){
                        Log.w(TAG, "No valid TransitStop for mTrackerStatus: "+progress);
                    }
                } else {
                    // Example: threshold 10 and last x 200: x 205 sends nothing, x 215 sends and
                    // records 215. After resetTracking the reference is 0, so the first update on
                    // a new leg sends unless x lies within the threshold of 0.
                    if(Math.abs(x - lastMapProgress)>mapUpdateThreshold) {
                        lastMapProgress = x;
                        notifyPositionChanged(fromUser, progressLeg, legProgress / 100f, progressLeg.getPath().getLatLngForPercent(legProgress, true),null);
                    }
                }
            }
        } else {
            // No journey: all texts are cleared and the icon hidden.
            journeySummaryView.setText("");
            legSummaryView.setText("");
            timeView.setText("");
            travelModeIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Branded transit legs load the agency logo from its URL; other legs show the vehicle type's
     * large icon tinted solid white. A vehicle type without an icon collapses the view with GONE,
     * while a null leg only hides it.
     */
    private void updateLegIcon(JourneyLeg progressLeg) {
        if (progressLeg == null) {
            travelModeIcon.setVisibility(View.INVISIBLE);
        } else {
            if(progressLeg instanceof TransitJourneyLeg && ((TransitJourneyLeg) progressLeg).linkedTransitRouteInfo!=null && ((TransitJourneyLeg) progressLeg).linkedTransitRouteInfo.branding != null) {
                AgencyLogo.loadLogo(travelModeIcon, ((TransitJourneyLeg) progressLeg).linkedTransitRouteInfo.branding.logoUrl, AgencyLogo.LogoSize.CIRCULAR, AgencyLogo.forVehicleType(((TransitJourneyLeg) progressLeg).vehicleType));
            } else {
                Drawable engravedMask = progressLeg.vehicleType.getLargeIcon(getContext());
                if (engravedMask != null) {
                    travelModeIcon.setVisibility(View.VISIBLE);
                    engravedMask.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    travelModeIcon.setImageDrawable(engravedMask);
                } else {
                    travelModeIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Nulling the leg and stop forces the next updateForProgress to rewrite texts and notify, and
     * zeroing lastMapProgress restarts the distance throttle.
     */
    protected void resetTracking() {
        currentStopCall = null;
        currentLeg=null;
        lastMapProgress=0;
    }

    /**
     * Shown at progress 0 and skipped when detached, since getString and getActivity need a host.
     * Journeys generated from a route show a count of all stops; others show departure to arrival
     * times and total duration. The icon is for the first leg.
     */
    protected void showOriginDetails(boolean fromUser) {
        if(isAdded()) {
            resetTracking();

            String journeyText ="";
            String legText ="";
            String timeText ="";

            JourneyLeg progressLeg=null;

            Journey journey = getJourney();
            if(journey!=null) {
                journeyText =journey.summaryHTML != null ? journey.summaryHTML : "";
                if(journey.autoGeneratedFromRoute) {
                    TransitJourneyLeg tleg = journey.getFirstTransitJourneyLeg();
                    legText = tleg.scheduledStopCalls !=null ? getString(R.string.showing_all_stops_template, tleg.scheduledStopCalls.size()) : "";
                } else {
                    legText = (journey.departureTime != null && journey.arrivalTime != null) ? TimeHelper.formatTime(journey.departureTime, getActivity())+" - "+ TimeHelper.formatTime(journey.arrivalTime, getActivity()) : "";
                    timeText = TimeHelper.formatDuration(getActivity(), journey.duration);
                }

                if(journey.legs!=null && journey.legs.size()>0) {
                    progressLeg = journey.legs.get(0);
                }
            }


            journeySummaryView.setText(Html.fromHtml(journeyText, null, htmlTagHandler));
            legSummaryView.setText(legText);
            timeView.setText(timeText);

            updateLegIcon(progressLeg);

            notifyOriginReached(fromUser);
        }
    }

    /**
     * Shown at maxProgress: the arrive line and arrival time appear only for journeys not
     * generated from a route whose destination has a non-empty name.
     */
    protected void showDestinationDetails(boolean fromUser) {
        if(!isAdded()) {
            return;
        }
        resetTracking();

        String journeyText="";
        String legText="";
        String timeText="";

        Journey journey = getJourney();
        if(journey!=null) {
            journeyText=journey.summaryHTML != null ? journey.summaryHTML : "";
            if(!journey.autoGeneratedFromRoute && journey.destinationPlacePoint!=null && !TextUtils.isEmpty(journey.destinationPlacePoint.name)) {
                legText=getString(R.string.arrive_at) + " "+journey.destinationPlacePoint.name;
                timeText= TimeHelper.formatTime(journey.arrivalTime, getActivity());
            }
        }

        journeySummaryView.setText(Html.fromHtml(journeyText, null, htmlTagHandler));
        legSummaryView.setText(legText);
        timeView.setText(timeText);

        notifyDestinationReached(fromUser);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The two ends are reserved for the origin and destination summaries and never go through
        // leg tracking.
        if(progress==0) {
            showOriginDetails(fromUser);
        } else if(maxProgress==progress) {
            showDestinationDetails(fromUser);
        } else {
            updateForProgress(fromUser, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
