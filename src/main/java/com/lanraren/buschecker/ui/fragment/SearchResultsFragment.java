/*
 * Runs searches as the user types and shows the results in a list with an attribution footer.
 * scheduleSearch stores the latest query and location as pending and posts a delayed task. That
 * task goes ahead only if no newer request pushed the deadline back and the query differs from the
 * last one sent; it then calls fetchResults. Each fetch registers its own listener stamped with
 * its start time. lastResultTime lets only results from a fetch started after the last shown
 * result or the last clear reach showResults, which updates the adapter and rebuilds the footer.
 * The current result survives recreation through the saved-state Bundle, and detaching wipes all
 * query and result state.
 */
package com.lanraren.buschecker.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v3.AgencyReference;
import com.lanraren.buschecker.datamodel.v3.PlaceSearchResult;
import com.lanraren.buschecker.datamodel.v3.RouteSearchResult;
import com.lanraren.buschecker.datamodel.v3.SearchResult;
import com.lanraren.buschecker.providers.AppSearchFetcher;
import com.lanraren.buschecker.providers.AppSearchFetcherListener;
import com.lanraren.buschecker.storage2.SearchHistory;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.adapter.AgencyFilterAdapter;
import com.lanraren.buschecker.ui.adapter.SearchResultAdapter;
import com.lanraren.ui.UnifiedSearchDialog;

import java.util.List;

public class SearchResultsFragment extends Fragment implements AdapterView.OnItemClickListener, AgencyFilterAdapter.AgencyFilterListener {
    private static final String logTag = SearchResultsFragment.class.getSimpleName();

    /**
     * lastQuery and lastLocation hold what was last sent to the fetcher, while the pending pair
     * holds the newest request still waiting out its delay.
     */
    private String lastQuery;
    private Location lastLocation;
    private String pendingQuery;
    private Location pendingLocation;
    /**
     * This is the earliest time the pending request may run; each new call moves it forward, so
     * older queued tasks see a later deadline and give up.
     */
    private long requestTime = -1;
    private View attributionFooter;
    private boolean analyticsSent = false;

    private SearchResultAdapter adapter;
    private SearchResult searchResult;

    final Handler handler = new Handler();
    /**
     * This is the start time of the fetch whose result was last shown, or the time of the last
     * clear; results from fetches started no later than this are dropped.
     */
    private long lastResultTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result stored under "results" by onSaveInstanceState is restored here, so the
        // adapter built in onCreateView starts with it.
        if (savedInstanceState != null && savedInstanceState.get("results") != null) {
            searchResult = (SearchResult)savedInstanceState.getSerializable("results");
        }

    }

    public void search(String query, Location location) {
        scheduleSearch(query, location, true);
    }

    public void scheduleSearch(String query, Location location, final boolean respectDelay) {

        if (query == null || query.length() <= 0) {
            // Null case - search box is empty:
            // we need to remove the stale results/"no results".
            handler.removeCallbacksAndMessages(null);
            // Stamping the clear with the current time makes any fetch that started before it be
            // ignored when it answers, so old results cannot reappear in an emptied box. Nulling
            // lastQuery lets the same text search again once retyped.
            lastResultTime = System.currentTimeMillis();
            lastQuery = null;
            showResults((SearchResult)null);
            return;
        }

        // Throttle: wait briefly for further typing before searching.
        requestTime = System.currentTimeMillis() + (respectDelay ? 333L : 0L);
        this.pendingLocation = location;
        this.pendingQuery = query;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((System.currentTimeMillis() < requestTime) && respectDelay) { return; }

                // Ignore re-scheduling for the same query as last time.
                if (TextUtils.equals(lastQuery, pendingQuery)) { return; }

                // fetchResults reads the last fields, so the pending values must be copied over
                // before calling it.
                lastQuery = pendingQuery;
                lastLocation = pendingLocation;
                fetchResults();
            }
        }, respectDelay ? 333L : 0L);
    }

    private void fetchResults() {
        MyApplication app = MyApplication.instance;
        AppSearchFetcher searchFetcher = app.getDataProvider().getAppSearchWebFetcher();

        // A new listener is added for every fetch, and each one captures its own start time when
        // it is created, just before the request goes out.
        searchFetcher.addAppSearchFetcherListener(new AppSearchFetcherListener() {
            final private long startTime = System.currentTimeMillis();
            @Override
            public void onSearchResults(AppSearchFetcher fetcher, SearchResult result, String query, Location location) {
                // Example: fetch A starts at 100 and fetch B at 200; if B answers first,
                // lastResultTime becomes 200, and A's later answer (100, not above 200) is
                // discarded. Equal start times are discarded too.
                if (startTime > lastResultTime) {
                    lastResultTime = startTime;
                } else {
                    // Don't update UI as there's been a newer result in async terms.
                    return;
                }

                showResults(result);

                // The event is logged at most once per fragment instance; the flag is set even
                // when there is no activity, so in that case the event is never sent.
                if (!analyticsSent) {
                    if (getActivity() != null) {
                        com.google.firebase.analytics.FirebaseAnalytics.getInstance(getActivity()).logEvent("search_results_received", null);
                    }
                    analyticsSent = true;
                }
            }

            @Override
            public void onSearchFailed(AppSearchFetcher fetcher, String result) {
                // The activity can be gone when a late failure arrives, in which case the message
                // is dropped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
                }
            }
        });
        searchFetcher.getResults(lastQuery, lastLocation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_results, container, false);

        final ListView listView = (ListView)view.findViewById(R.id.list);

        // The keyboard counts as shown when the space hidden below the visible frame exceeds 15%
        // of the root height. Example: root 2000 px and visible bottom 1200 give a difference of
        // 800 > 300, so the keyboard is treated as visible.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                listView.getWindowVisibleDisplayFrame(r);
                View root = view.getRootView();
                int heightDiff = root.getHeight() - r.bottom;
                boolean keyboardVisible = heightDiff > root.getHeight() * 0.15F;

                if (adapter != null) {
                    adapter.updateVisibleRows(r.height(), keyboardVisible);
                }
            }
        });

        // searchResult here may be the restored result or null; the adapter is later updated
        // through showResults.
        adapter = new SearchResultAdapter(getActivity(), searchResult, this, new SearchResultAdapter.ExpandListener() {
            @Override
            public void onExpandToggled() {
                android.support.transition.TransitionManager.beginDelayedTransition(listView);
            }
        });
        // The footer is inflated with the list as parent only for layout parameters; it is
        // attached later by updateAttribution.
        attributionFooter = inflater.inflate(R.layout.search_list_attribution_footer, listView, false);

        TextView empty = new TextView(getActivity());
        listView.addHeaderView(empty);
        listView.removeHeaderView(empty);

        // Adding the footer before setAdapter and removing it right after makes the ListView wrap
        // the adapter for header and footer views, which older platform versions require before a
        // footer can be added later.
        listView.addFooterView(attributionFooter);
        listView.setAdapter(adapter);
        listView.removeFooterView(attributionFooter);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);

        showBackgroundImage();
        return view;
    }

    private void showBackgroundImage() {
        // As in the history list, this fills the activity's search background with a screenshot
        // when it is not yet visible.
        final ImageView backgroundView = (ImageView)((TransitMapActivity)getActivity()).findViewById(R.id.search_background);

        if (backgroundView != null) {
            if (backgroundView.getVisibility() != View.VISIBLE)
            {
                ((TransitMapActivity) getActivity()).takeScreenshot(new TransitMapActivity.ScreenshotCallback() {
                    @Override
                    public void onBitmapReady(BitmapDrawable bitmapDrawable) {
                        backgroundView.setImageDrawable(bitmapDrawable);
                        backgroundView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    private void showResults(SearchResult result) {
        // The field is stored even when there is no adapter (before onCreateView or after
        // onDetach), so saved state and the next adapter use it.
        this.searchResult = result;
        if (adapter != null) {
            adapter.setSearchResult(result);
        }

        updateAttribution();
    }

    private void updateAttribution() {
        // Nothing changes in the footer when the result is null or there is no view yet.
        if (this.searchResult == null || attributionFooter == null || getView() == null) {
            return;
        }

        final ListView listView = (ListView)getView().findViewById(R.id.list);
        // Removing before adding keeps a single copy of the footer at the end of the list instead
        // of stacking one per result.
        listView.removeFooterView(attributionFooter);
        listView.addFooterView(attributionFooter);

        final ImageView attributionImage = (ImageView)attributionFooter.findViewById(R.id.attribution_image);
        final TextView attributionText = (TextView)attributionFooter.findViewById(R.id.attribution_text);
        // The failure callback runs later, so it uses this copy of the text from the result that
        // started the image load.
        final String attribution = this.searchResult.attributionText;

        // Without an image URL only the text is shown; otherwise the image loads asynchronously,
        // showing only the image on success and falling back to the text on failure.
        if (this.searchResult.attributionImageUrl == null) {
            attributionImage.setVisibility(View.GONE);
            attributionText.setText(this.searchResult.attributionText);
            attributionText.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage(this.searchResult.attributionImageUrl, attributionImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    attributionImage.setVisibility(View.GONE);
                    attributionText.setText(attribution);
                    attributionText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    attributionImage.setVisibility(View.VISIBLE);
                    attributionText.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null result is stored as null, which onCreate skips on restore.
        outState.putSerializable("results", searchResult);
    }

    @Override
    public void onAgenciesSelected(List<AgencyReference> selected) {
        if (adapter != null) {
            // Filtering is done by the adapter on the results it already holds; no new fetch is
            // made.
            adapter.setAgencyFilter(selected);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // With the adapter nulled, late fetch callbacks still update searchResult but touch no
        // views, and the cleared lastQuery lets the same query run again after reattaching.
        searchResult = null;
        adapter = null;
        lastQuery = null;
        lastLocation = null;
        pendingQuery = null;
        pendingLocation = null;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Rows are either places or routes; a tap on any other row type does nothing.
        Object rowItem = adapter.getItem(position);

        if (rowItem instanceof PlaceSearchResult) {
            PlaceSearchResult item = (PlaceSearchResult)rowItem;
            // A tapped place opens the search options dialog, passing along the query that
            // produced it.
            UnifiedSearchDialog.getInstance().showSearchOptions(this.getContext(), item, true, lastQuery);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(this.getContext()).logEvent("search_result_tap", null);

        } else if (rowItem instanceof RouteSearchResult) {
            RouteSearchResult item = (RouteSearchResult)rowItem;
            // A tapped route reopens the map activity with the route-selected action and the
            // route's name and id as extras.
            Intent startNewActivityOpen = new Intent(getActivity(), TransitMapActivity.class);
            startNewActivityOpen.setAction(getString(R.string.intent_action_route_selected));
            startNewActivityOpen.putExtra("RouteName", item.name);
            startNewActivityOpen.putExtra("RouteID", item.routeId);
            startActivity(startNewActivityOpen);

            // Only route taps add the query to the search history.
            SearchHistory.getInstance().addQuery(lastQuery);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(this.getContext()).logEvent("search_result_tap", null);
        }
    }
}
