/*
 * Shows real-time arrivals for the host activity's transit stop, with one tab per stop board, and
 * refreshes them on a countdown. A fetcher created in `onStart` reports to `onArrivalsFetched` or
 * `onArrivalsFetchFailed`. Each response is stored in the app data source under a fresh UUID, tabs
 * are rebuilt or updated from its boards, and the next refresh time is set. `RefreshHandler` ticks
 * `maybeScheduleRefresh` once a second on the main looper; it either shows the seconds left and
 * reposts itself or fetches when time is up. Refresh times, fail state, response id and current
 * tab go into instance state, so a recreated view can rebuild its tabs from the stored response.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanraren.resources.R;
import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.markers.Fonts;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.buschecker.markers.UpgradeManager;
import com.lanraren.buschecker.providers.TransitArrivalsWebFetcher;
import com.lanraren.buschecker.providers.TransitArrivalsWebFetcherListener;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.ui.agency.SpeechCallback;
import com.lanraren.buschecker.ui.agency.InterstitialAdController;
import com.lanraren.buschecker.ui.agency.ReviewPromptHelper;
import com.lanraren.buschecker.ui.agency.SpeechController;
import com.lanraren.buschecker.ui.agency.StopAlertHelper;
import com.lanraren.buschecker.ui.agency.PlacePointActions;
import com.lanraren.buschecker.ui.agency.TabHighlightDrawables;
import com.lanraren.ui.FragmentBase;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

public class TransitStopFragment extends FragmentBase
        implements TabHost.OnTabChangeListener, TransitArrivalsWebFetcherListener, SpeechCallback {

    private static final String TAG = TransitStopFragment.class.getSimpleName();

    /**
     * Only message code `RefreshHandler` acts on; `onPause` removes all queued messages, which
     * stops the ticks.
     */
    private static int  REFRESH_MESSAGE = 12345;
    /**
     * Tick period of the countdown, not the refresh interval; the countdown text updates once per
     * tick.
     */
    private static int  REFRESH_DELAY_MS = 1 * 1000;

    private FragmentTabHost tabHost;
    private View tabsView;
    private TextView refreshCountDownTextView;
    private TextView attributionTextView;
    private ImageView attributionImageView;
    private TextView noDataTextView;
    private ProgressBar progressBar;

    /**
     * Host activity, cast in `onAttach`; it supplies the place point and map visibility and is
     * null after `onDetach`.
     */
    private PlacePointInfoFragmentListener listener;

    private Handler refreshHandler;
    private TransitArrivalsWebFetcher arrivalsFetcher;
    /**
     * Replaced from each auto-refreshing response via `setRefreshIntervalMs`, which enforces a 15
     * second floor.
     */
    private int refreshIntervalMs = 30 * 1000; // 30sec default
    /**
     * Wall-clock time of the last successful fetch; 0 means none yet, which `showCountdown` uses
     * to pick the retry message.
     */
    private long lastRefreshedTime;
    /**
     * Absolute time in ms when the next fetch is due; 0 makes the next `maybeScheduleRefresh`
     * fetch at once.
     */
    private long nextRefreshTime;
    private boolean paused;
    /**
     * One-shot override that lets `maybeScheduleRefresh` run even when auto refresh is disabled;
     * it is cleared on first use.
     */
    private boolean refreshRequested;
    /**
     * Set when a response disables auto refresh; nothing in this class clears it, so afterwards
     * only `forceRefresh` triggers fetches.
     */
    private boolean autoRefreshDisabled;
    private boolean lastRefreshFailed;
    private String lastFailReason = ""; // Never display until we know it is a failure!
    /**
     * Key of the current response in the data source; empty means no data yet, which also decides
     * whether the progress bar is shown.
     */
    private String stopBoardResponseId = "";
    private ReviewPromptHelper filterState = new ReviewPromptHelper();
    private InterstitialAdController interstitialManager;
    private SpeechController speechHelper;
    /**
     * Set by `startSpeech` and cleared once a board has been spoken; `onReady` uses it to choose
     * between speaking the stored board and forcing a refresh.
     */
    private volatile boolean speechActive;
    /**
     * Non-null while the empty-label placeholder tab is installed; `removeStaleTabs` then clears
     * all tabs before real ones are added.
     */
    private TabHost.TabSpec placeholderTabSpec;
    /**
     * Starts false, so tab changes before the first response only record the tag; it is also
     * turned off while tabs are added in bulk.
     */
    private boolean tabChangesEnabled;
    private String currentTabTag = "";


    public static TransitStopFragment newInstance() {
        TransitStopFragment fragment = new TransitStopFragment();
        return fragment;
    }

    /**
     * Tabs are tagged with the board's header label, so the current tab tag doubles as the lookup
     * key here.
     */
    private static StopBoard getStopBoard(String stopBoardHeaderLabel) {
        return MyApplication.instance.getDataSource().getStopBoard(stopBoardHeaderLabel);
    }

    private StopBoardResponse getStopBoardResponse() {
        return MyApplication.instance.getDataSource().getStopBoardResponse(stopBoardResponseId);
    }

    /**
     * A new UUID is assigned on every save, mutating the response, so the id kept in instance
     * state names exactly this response. A null response is still passed to the data source, and
     * the id is reset to empty.
     */
    private void saveStopBoardResponse(StopBoardResponse stopBoardResponse) {
        if (null != stopBoardResponse) {
            stopBoardResponse.uniqueID = UUID.randomUUID().toString();
        }
        stopBoardResponseId = stopBoardResponse == null ? "" : stopBoardResponse.uniqueID; // So that we can restore this later
        MyApplication.instance.getDataSource().setStopBoardResponse(stopBoardResponse);
    }

    private TransitStop getTransitStop() {
        // Null when there is no place point or it is not a `TransitStop`; callers then skip
        // fetching, menus and the progress bar.
        return TypeUtils.castOrNull(listener.getPlacePoint(), TransitStop.class);
    }

    private int getRefreshIntervalMs() {
        return refreshIntervalMs;
    }

    private void setRefreshIntervalMs(int refreshIntervalMs) {
        // Example: a response asking for 10 s gives 10000 ms, which is raised to 15000 ms.
        if (refreshIntervalMs < 15 * 1000) {
            refreshIntervalMs = 15 * 1000; // 15 second minimum
        }
        this.refreshIntervalMs = refreshIntervalMs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rti_transit_stop_fragment_layout, container, false);

        // Load any saved state (i.e. rotate)
        if (savedInstanceState != null) {
            // Keys must match `onSaveInstanceState` exactly, including the `CurrenTabTag`
            // spelling.
            this.currentTabTag = savedInstanceState.getString("CurrenTabTag", "");
            this.nextRefreshTime = savedInstanceState.getLong("NEXT_REFRESH_TIME", 0);
            this.lastRefreshedTime = savedInstanceState.getLong("LAST_REFRESHED_TIME", 0);
            this.lastRefreshFailed = savedInstanceState.getBoolean("LAST_REFRESH_FAILED", false);
            this.stopBoardResponseId = savedInstanceState.getString("stopboard_response_id", "");
            this.lastFailReason = savedInstanceState.getString("LAST_FAIL_REASON", "");
        }

        // Runs after restoring `stopBoardResponseId` because `setupTabs` looks the stored response
        // up by that id.
        setupTabs(view, savedInstanceState);

        setHasOptionsMenu(true);

        // Customise Attribution View
        attributionTextView = (TextView)view.findViewById(R.id.attributionTextView);
        attributionTextView.setTypeface(Fonts.getMediumFont());
        attributionImageView = (ImageView)view.findViewById(R.id.attributionImageView);

        // Customise refresh count down message
        refreshCountDownTextView = (TextView)view.findViewById(R.id.refreshCountDownTextView);
        refreshCountDownTextView.setTypeface(Fonts.getMediumFont());

        // Tell legacy users about the new stop board view
        if (shouldShowMigrationPrompt()) {
            final View migrationView = view.findViewById(R.id.stopBoardMigrationView);
            migrationView.setVisibility(View.VISIBLE);

            TextView textView = (TextView)migrationView.findViewById(R.id.stopBoardMigrationTextView);
            textView.setTypeface(Fonts.getMediumFont());

            Button button = (Button)migrationView.findViewById(R.id.okButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeManager.setHasShownNewStopBoardInfo(true);
                    migrationView.setVisibility(View.GONE);
                    listener.setMapVisible(true);
                }
            });

            Button switchBackButton = (Button)migrationView.findViewById(R.id.switchBackButton);
            switchBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UpgradeManager.setHasShownNewStopBoardInfo(true);
                    PlacePointActions.setLegacyBusStopboard(true);

                    // Indicate that the user would like to relaunch the previous view
                    Intent relaunchIntent = new Intent("relaunch_rti_view");
                    TransitStop transitStop = getTransitStop();
                    if (transitStop != null) {
                        // Pass the stop back so the previous view can reopen it
                        relaunchIntent.putExtra("placepoint", transitStop);
                    }
                    getActivity().setResult(Activity.RESULT_OK, relaunchIntent);
                    getActivity().finish();
                }
            });
        }

        noDataTextView = (TextView)view.findViewById(R.id.noDataTextView);
        noDataTextView.setTypeface(Fonts.getMediumFont());

        // Created per view and shared with the interstitial controller, so `onPause`'s
        // `removeCallbacksAndMessages(null)` clears anything either has queued.
        refreshHandler = new RefreshHandler(this);
        interstitialManager = new InterstitialAdController(refreshHandler);

        progressBar = (ProgressBar)view.findViewById(R.id.progress);
        if (getTransitStop() != null) {
            // The spinner appears only for a stop with no restored response; `hideProgress`
            // removes it on the first success or failure.
            if ((stopBoardResponseId == null || stopBoardResponseId.isEmpty()) && progressBar != null) {
                // No data retrieved yet, so show the progress bar
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetcher lives from `onStart` to `onStop`, so it exists when `onResume` registers
        // this fragment as its listener.
        createArrivalsFetcher();
    }

    @Override
    public void onStop() {
        super.onStop();
        arrivalsFetcher = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing fast with a clearer message, since the listener is used without further
            // checks.
            listener = (PlacePointInfoFragmentListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlacePointInfoFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        interstitialManager.cancel();
        // Pending ticks are dropped, and `paused` makes any later `maybeScheduleRefresh` a no-op
        // until `onResume`.
        refreshHandler.removeCallbacksAndMessages(null);
        stopSpeech();
        unregisterListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
        registerListeners();
        startSpeech();

        if (shouldShowMigrationPrompt()) {
            listener.setMapVisible(false);
        }

        // Resumes the countdown. If `nextRefreshTime` passed while paused, or is still 0 on first
        // start, this fetches at once.
        maybeScheduleRefresh();
    }

    @Override
    public void onDestroyView() {
        if (tabHost != null) {
            tabHost.clearAllTabs();
            tabHost = null;
        }

        placeholderTabSpec = null;

        interstitialManager = null;
        filterState = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("CurrenTabTag", this.currentTabTag);
        savedInstanceState.putLong("NEXT_REFRESH_TIME", this.nextRefreshTime);
        savedInstanceState.putLong("LAST_REFRESHED_TIME", this.lastRefreshedTime);
        savedInstanceState.putBoolean("LAST_REFRESH_FAILED", this.lastRefreshFailed);
        savedInstanceState.putString("stopboard_response_id", this.stopBoardResponseId);
        savedInstanceState.putString("LAST_FAIL_REASON", this.lastFailReason);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.rti_transit_stop_fragment_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        TransitStop transitStop = getTransitStop();
        if (transitStop != null) {
            MenuItem mnuStopAlert = menu.findItem(R.id.mnuStopAlert);
            MenuItem favItem = menu.findItem(R.id.mnuPlacePointInfoFavorite);
            MenuItem mnuSpeakArrivals = menu.findItem(R.id.mnuSpeakArrivals);
            favItem.setVisible(true);
            // The icon reflects the stop's current favourite state each time the menu is prepared.
            favItem.setIcon(FavouritesStore.isFavourite(getActivity(), transitStop.primaryCode) ?
                    R.drawable.ic_star_white_36dp :
                    R.drawable.ic_star_outline_white_36dp);
            mnuStopAlert.setVisible(true);
            StopAlertHelper.updateAlertIcon(mnuStopAlert, transitStop);
            // The speak item is shown only when accessibility is enabled; its icon tracks the
            // speech setting.
            mnuSpeakArrivals.setVisible(SpeechController.isAccessibilityEnabled());
            SpeechController.updateMenuIcon(mnuSpeakArrivals);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // NOTE: Since this is a fragment, the click will propagate down to
        //       our parent view if we don't handle it here...!
        boolean handled = true;
        if (item.getItemId() == R.id.mnuSpeakArrivals) {
            speakArrivals();
        } else if (item.getItemId() == R.id.mnuStopAlert) {
            StopAlertHelper.toggleStopAlert(getActivity(), getTransitStop());
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void speakArrivals() {
        speechHelper.toggleSpeakTransitTimes();
        // Re-runs `onPrepareOptionsMenu` so the speak icon reflects the toggled state.
        getActivity().invalidateOptionsMenu();
    }

    private boolean shouldShowMigrationPrompt() {
        // True only for a bus stop with real-time info, shown to a legacy user who has not yet
        // dismissed the prompt.
        return PlacePointActions.isBusStopWithRti(getTransitStop()) &&
                UpgradeManager.isLegacyTransitStopUser() &&
                !UpgradeManager.hasShownNewStopBoardInfo();
    }

    private void startSpeech() {
        // `stopSpeech` releases and nulls the controller on pause, so a new one is built on every
        // resume.
        if (null == speechHelper) {
            speechHelper = new SpeechController(getActivity());
            speechHelper.setListener(this);
        }
        speechActive = true;
        speechHelper.startIfEnabled();
    }

    private void stopSpeech() {
        if (null != speechHelper) {
            speechHelper.release();
            speechHelper = null;
        }
    }

    private void setupTabs(View view, Bundle bundle) {

        tabHost = (FragmentTabHost)view.findViewById(R.id.tabHost);
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        StopBoardResponse stopBoardResponse = getStopBoardResponse();
        // Real tabs are rebuilt only on recreation with the stored response still available.
        // Otherwise a placeholder tab with an empty label holds the host until the first response
        // clears it.
        if (bundle != null && stopBoardResponse != null) {
            for (StopBoard stopBoard : stopBoardResponse.stopBoards) {
                addOrUpdateTab(stopBoard);
            }
        } else {
            // `removeAllTabs` maps empty labels back to this tag, so the placeholder's fragment
            // can be found and removed.
            placeholderTabSpec = tabHost.newTabSpec("####DUMMY####").setIndicator(createTabView(getActivity(), null));
            tabHost.addTab(placeholderTabSpec, BlankFragment.class, null);
        }

        this.tabsView = view.findViewById(android.R.id.tabs);
        // The tab strip is shown only when a restored response has two or more boards.
        if (bundle == null || stopBoardResponse == null || stopBoardResponse.stopBoards == null || stopBoardResponse.stopBoards.size() < 2) {
            // There is only one tab or there are no tabs at all (yet)
            // so we don't show the outer tab presentation
            this.tabsView.setVisibility(View.GONE);
        }
    }

    private View createTabView(final Context context, StopBoard stopBoard) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View customTabIndicatorView = inflater.inflate(R.layout.fat_tab_layout, null);
        TextView tv = (TextView)customTabIndicatorView.findViewById(R.id.textView);
        // A null board gives an empty label, which identifies the placeholder tab.
        tv.setText(stopBoard == null ? "" : stopBoard.headerLabel);
        tv.setBackgroundDrawable(getTabBackground(stopBoard));
        return customTabIndicatorView;
    }

    /**
     * Tabs are identified by this indicator text, which equals the header label and the tab tag;
     * returns null if the view or its text view is missing.
     */
    private String getTabLabel(View tabView) {
        String label = null;
        if (tabView != null) {
            final TextView textView = (TextView)tabView.findViewById(R.id.textView);
            if (textView != null) {
                label = textView.getText().toString();
            }
        }
        return label;
    }

    private Drawable getTabBackground(final StopBoard stopBoard) {
        return TabHighlightDrawables.createTabHighlightDrawable(getActivity(),
                stopBoard == null ? -1 : stopBoard.useColor);
    }

    private void registerListeners() {
        if (arrivalsFetcher != null)
            arrivalsFetcher.addTransitArrivalsWebFetcherListener(this);
        tabHost.setOnTabChangedListener(this);
    }

    private void unregisterListeners() {
        if (arrivalsFetcher != null)
            arrivalsFetcher.removeTransitArrivalsWebFetcherListener(this);
        tabHost.setOnTabChangedListener(null);
    }

    private void createArrivalsFetcher() {
        TransitStop transitStop = getTransitStop();
        if (transitStop != null) {
            arrivalsFetcher = MyApplication.instance.getDataProvider().getNewTransitArrivalsWebFetcher();
        }
    }

    private void fetchArrivals() {
        if (arrivalsFetcher != null) {
            TransitStop transitStop = getTransitStop();
            if (transitStop != null) {
                if (DebugFlags.enabled)
                    Log.i(TAG, "Fetching new arrivals for stop: " + transitStop.primaryCode);
                // The speech flag is true only when a speech controller exists and speaking
                // transit times is enabled.
                arrivalsFetcher.getArrivalsForStop(transitStop, speechHelper != null && SpeechController.isSpeakTransitTimesEnabled());
            }
        }
    }

    private void maybeScheduleRefresh() {
        // Runs only while attached and not paused, and only when auto refresh is on or a one-shot
        // refresh was requested.
        if (isAdded() && !paused && (refreshRequested || !autoRefreshDisabled)) {

            refreshRequested = false;
            // Example: with 10400 ms left, `Math.round(10.4)` gives 10, so "10" is shown and a
            // tick is posted. With 400 ms left it rounds to 0 and the fetch starts up to half a
            // second early.
            long timeLeftMillis = nextRefreshTime - TimeHelper.offsetMillisFromNow(0);
            long timeLeftSeconds = Math.round(timeLeftMillis/1000.0);

            boolean refreshRequired = timeLeftMillis <= 0 || timeLeftSeconds <= 0;
            if (refreshRequired) {
                setCountdownText(getString(R.string.refreshing));
                // No tick is posted on this path; the countdown restarts only when the fetch
                // succeeds or fails and calls `scheduleNextRefresh`.
                fetchArrivals();
            } else {
                showCountdown(timeLeftSeconds);
                refreshHandler.sendEmptyMessageDelayed(REFRESH_MESSAGE, REFRESH_DELAY_MS);
            }
        }
    }

    private void showCountdown(long timeLeftSeconds) {
        // After success it shows seconds left. After failure with no success ever, it shows a
        // retry countdown plus the fail reason. After failure following an earlier success, it
        // shows how long ago that success was.
        if (!lastRefreshFailed) {
            setCountdownText(getString(R.string.refreshing_template, timeLeftSeconds));
        } else {
            if (0 == lastRefreshedTime) {
                // If we've never refreshed successfully, then show
                // "Retrying in XXX seconds..."
                setCountdownText(getString(R.string.retrying_template, timeLeftSeconds));
                if (!TextUtils.isEmpty(lastFailReason)) {
                    noDataTextView.setVisibility(View.VISIBLE);
                    noDataTextView.setText(lastFailReason);
                }
            } else {
                String sinceLastRefresh = DateUtils.getRelativeTimeSpanString(
                        lastRefreshedTime, TimeHelper.currentCalendarMillis(), 0, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                setCountdownText(getString(R.string.last_updated, sinceLastRefresh));
            }
        }
    }

    private void scheduleNextRefresh() {
        // Sets the deadline to now plus the interval, then starts ticking at once.
        nextRefreshTime = TimeHelper.offsetMillisFromNow(getRefreshIntervalMs());
        maybeScheduleRefresh();
    }

    private boolean hasTab(String tabLabel) {
        boolean exists = false;
        // An empty or null label never matches any tab.
        if (!TextUtils.isEmpty(tabLabel)) {
            TabWidget tabWidget = tabHost.getTabWidget();
            for (int i = 0; i < tabWidget.getTabCount(); i++) {
                final View tabView = tabWidget.getChildTabViewAt(i);
                String label = getTabLabel(tabView);
                exists = tabLabel.equals(label);
                if (exists) {
                    break;
                }
            }
        }
        return exists;
    }

    private void removeAllTabs() {
        TabWidget tabWidget = tabHost.getTabWidget();

        // Child fragments are removed by the tag their tab used; detached ones are skipped.
        // `commitAllowingStateLoss` keeps a result that arrives after state was saved from
        // throwing.
        if (tabWidget.getTabCount() > 0) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

            boolean changes = false;
            // First remove any fragments maintained as well as tabs
            for (int i = 0; i < tabWidget.getTabCount(); i++) {
                final View tabView = tabWidget.getChildTabViewAt(i);
                String label = getTabLabel(tabView);
                if (TextUtils.isEmpty(label)) {
                    label = "####DUMMY####";
                }
                Fragment fragment = getChildFragmentManager().findFragmentByTag(label);
                // Detached fragments are not queued for removal. The transaction is
                // committed only if something was queued.
                if (fragment != null && !fragment.isDetached()) {
                    transaction.remove(fragment);
                    changes = true;
                }
            }

            // And actually make the changes to the fragments
            if (changes) {
                transaction.commitAllowingStateLoss();
            }

            tabHost.clearAllTabs();
            // Clearing the placeholder reference stops `removeStaleTabs` from wiping tabs again on
            // the next response.
            placeholderTabSpec = null;
        }
    }

    private void removeStaleTabs(StopBoardResponse stopBoardResponse) {
        boolean removeTabs = false;

        // All or nothing: any mismatch clears every tab, and `addOrUpdateTab` then re-adds them
        // all. Example: 2 tabs against 3 boards differ in count, so all 3 are added fresh.
        if (placeholderTabSpec != null || stopBoardResponse == null) {
            removeTabs = true; // We have a placeholder tab still in place or there is no stopBoardResponse
        } else {
            List<StopBoard> stopBoards = stopBoardResponse.stopBoards;
            TabWidget tabWidget = tabHost.getTabWidget();

            if (stopBoards.size() != tabWidget.getTabCount()) {
                removeTabs = true; // We have num tabs != num StopBoards
            } else {
                // Now check each of the Tabs to ensure that it still exists in the stopboards
                for (int i = 0; i < tabWidget.getTabCount(); i++) {
                    final View tabView = tabWidget.getChildTabViewAt(i);
                    String label = getTabLabel(tabView);
                    // With equal counts, a single label missing from the response is enough to
                    // rebuild.
                    if (!stopBoardResponse.containsStopBoardWithHeaderLabel(label)) {
                        removeTabs = true; // This tab is now obsolete
                        break;
                    }
                }
            }
        }

        if (removeTabs) {
            removeAllTabs();
        }
    }

    private void addOrUpdateTab(StopBoard stopBoard) {
        String headerLabel = stopBoard.headerLabel;
        // New boards get a `StopBoardFragment` tagged by header label with `stop_board_id` set to
        // it. For existing tabs, only a visible fragment is told to reload.
        if (!hasTab(headerLabel)) {
            Bundle args = new Bundle();
            args.putString("stop_board_id", headerLabel);
            tabHost.addTab(tabHost.newTabSpec(headerLabel).setIndicator(createTabView(getActivity(), stopBoard)), StopBoardFragment.class, args);
        } else {
            StopBoardFragment frag = (StopBoardFragment) getChildFragmentManager().findFragmentByTag(headerLabel);
            if (frag != null && frag.isVisible()) {
                frag.loadBoard();
            }
        }
    }

    @Override
    public void onArrivalsFetched(TransitArrivalsWebFetcher stopTask, StopBoardResponse stopBoardResponse) {

        if (DebugFlags.enabled)
            Log.i(TAG, "Retrieved realtime info...!");

        // Hide the overlay if we retrieved some data ok
        markRefreshStarted();

        // Captured first because adding or clearing tabs calls `onTabChanged`, which overwrites
        // `currentTabTag` even while handling is disabled.
        String inputTabLabel = this.currentTabTag;
        saveStopBoardResponse(stopBoardResponse);

        // With no boards, the response's own no-data label is shown, falling back to the default
        // text, and the tabs are hidden and cleared.
        if (!stopBoardResponse.hasStopBoards()) {
            if (DebugFlags.enabled)
                Log.w(TAG, "StopBoardResponse received without any StopBoards...!");
            noDataTextView.setVisibility(View.VISIBLE);
            noDataTextView.setText(TextUtils.isEmpty(stopBoardResponse.noDataLabel)
                    ? getString(R.string.nothing_expected) : stopBoardResponse.noDataLabel);
            tabHost.setVisibility(View.GONE);
            tabHost.clearAllTabs();
        } else {

            noDataTextView.setVisibility(View.GONE);

            tabHost.setVisibility(View.VISIBLE);
            removeStaleTabs(stopBoardResponse);

            // Tab-change handling is off while tabs are added and the previous tab is restored.
            // `onTabChanged` is then called once for the final tab, so attribution, prompts,
            // interstitial and speech run a single time.
            tabChangesEnabled = false;
            for (StopBoard stopBoard : stopBoardResponse.stopBoards) {
                addOrUpdateTab(stopBoard);
            }
            if (!TextUtils.isEmpty(inputTabLabel)) {
                tabHost.setCurrentTabByTag(inputTabLabel);
            }
            tabChangesEnabled = true;
            this.onTabChanged(tabHost.getCurrentTabTag());

            if (stopBoardResponse.stopBoards.size() < 2) {
                // There is only one tab or there are no tabs to view...so we hide the tab strip
                this.tabsView.setVisibility(View.GONE);
            } else {
                this.tabsView.setVisibility(View.VISIBLE);
            }

        }

        // Figure out how long until we can next refresh
        if (stopBoardResponse.enableAutoRefresh) {
            setRefreshIntervalMs(stopBoardResponse.getAutoRefreshDuration() * 1000);
            scheduleNextRefresh();
        } else {
            setCountdownText("");
            this.autoRefreshDisabled = true;
        }
    }

    @Override
    public void onArrivalsFetchFailed(TransitArrivalsWebFetcher stopTask, String errorMessage) {
        if (DebugFlags.enabled)
            Log.e(TAG, "Failed to retrieve realtime info: " + errorMessage);
        markRefreshFailed(errorMessage);
        // Failures always reschedule at the current interval, whatever `autoRefreshDisabled` says;
        // the countdown then shows retry or last-updated text.
        scheduleNextRefresh();
    }

    private void markRefreshStarted() {
        this.lastRefreshFailed = false;
        this.lastFailReason = "";
        this.lastRefreshedTime = TimeHelper.currentCalendarMillis();
        hideProgress();
    }

    private void markRefreshFailed(String reason) {
        this.lastRefreshFailed = true;
        this.lastFailReason = reason;
        hideProgress();
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            // Dropping the reference makes the hide a one-time action for this view;
            // `onCreateView` finds the bar again for a new view.
            progressBar = null;
        }
    }

    private void showAttribution(StopBoard stopBoard) {
        if (stopBoard != null) {
            attributionTextView.setVisibility(View.VISIBLE);
            // Text is shown first and the image view hidden; they swap only when the image loads,
            // so a failed load leaves the text.
            attributionTextView.setText(
                    TextUtils.isEmpty(stopBoard.attributionLabel) ? "" : stopBoard.attributionLabel);
            attributionImageView.setVisibility(View.GONE);
            // If we can, bring in the image to replace the text with
            if (!TextUtils.isEmpty(stopBoard.attributionImageURL)) {
                ImageLoader.getInstance().displayImage(stopBoard.attributionImageURL, attributionImageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Image loaded, so show it in place of the text
                        attributionImageView.setVisibility(View.VISIBLE);
                        attributionTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

        }
    }

    @Override
    public void onTabChanged(String tabLabel) {
        // The tag is recorded even while handling is disabled, so it always reflects the visible
        // tab for saving and restoring.
        this.currentTabTag = tabLabel;
        if (tabChangesEnabled) {
            final StopBoard stopBoard = getStopBoard(tabLabel);
            if (stopBoard != null) {
                showAttribution(stopBoard);
                final boolean hasRTI = stopBoard.hasRowsWithRTI();
                TransitStop transitStop = getTransitStop();
                // Prompt inputs: row count, whether any row has real-time info, whether real-time
                // and scheduled rows are mixed, favourite state, and whether service-group
                // filtering is offered.
                this.filterState.maybeShowPrompts(getActivity(),
                        stopBoard.numRows(), // Number of rows
                        hasRTI,   // has realtime info
                        hasRTI && stopBoard.hasRowsWithoutRTI(), // has scheduled times
                        transitStop != null && FavouritesStore.isFavourite(getActivity(), transitStop.primaryCode), // isFavourite
                        stopBoard.canSelectGroupFilter()); // Support filtering by service group?

                // Consider if we should show an interstitial...
                this.interstitialManager.maybeShowInterstitial(getActivity(), stopBoard.interstitialPermitted);

                // Updates any data we have for the speech to ensure it is current
                speechActive = false;
                speechHelper.speakBoardIfEnabled(stopBoard);
            }
        }
    }


    private void setCountdownText(String txt) {
        refreshCountDownTextView.setText(txt);
    }

    private void forceRefresh() {
        // A deadline of 0 makes the time left negative, so the next check fetches at once;
        // `refreshRequested` also bypasses a disabled auto refresh.
        nextRefreshTime = 0;
        refreshRequested = true;
        maybeScheduleRefresh();
    }

    @Override
    public void onReady() {
        // Speech-ready callback. First after `startSpeech` (`speechActive` true) it speaks the
        // current board. Once a board has been spoken, it forces a fresh fetch, unless the board
        // has accessibility data, in which case it speaks that again.
        StopBoard stopBoard = getStopBoard(currentTabTag);
        boolean hasAccessibilityOverride = stopBoard != null && stopBoard.hasAccessibilityData();

        if (!speechActive && !hasAccessibilityOverride) {
            forceRefresh();
        } else {
            if (stopBoard != null) {
                speechHelper.speakBoardIfEnabled(stopBoard);
            }
            speechActive = false;
        }
    }

    @Override
    public void onInitFailed() {
        // Nothing to do here
    }

    // Ticks the countdown on the main thread without leaking the fragment
    static class RefreshHandler extends Handler {

        /**
         * A weak reference, so a queued tick does not keep a destroyed fragment alive; ticks for a
         * collected fragment are ignored.
         */
        final private WeakReference<TransitStopFragment> ownerRef;

        RefreshHandler(TransitStopFragment owner) {
            // Bound to the main looper so `maybeScheduleRefresh` updates views on the UI thread.
            super(Looper.getMainLooper());
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (REFRESH_MESSAGE == msg.what) {
                TransitStopFragment owner = ownerRef.get();
                if (owner != null) {
                    owner.maybeScheduleRefresh();
                }
            } else {
                super.handleMessage(msg);
            }
        }

    }

}
