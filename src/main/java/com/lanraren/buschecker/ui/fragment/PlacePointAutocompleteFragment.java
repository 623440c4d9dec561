/*
 * Lets the user search for a place point by typing, lists the suggestions and reports the chosen
 * point to the host activity through the listener interface. Each text change stores the trimmed
 * text and restarts a delayed WHAT_SEARCH message, which SearchHandler turns into
 * searchIfLongEnough. That call either starts a fresh fetcher, biased by the opposite endpoint or
 * the map location, or cancels and clears the list. Results return through
 * onPlacePointListFetched, which fills the attribution bar and the adapter. The active and
 * opposite endpoints are read from the journey planner's current DirectionsRequest.
 */
package com.lanraren.buschecker.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.widgets.ClearableEditTextWithSearch;
import com.lanraren.app.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.PlacePointList;
import com.lanraren.buschecker.providers.PlacePointSearchFetcher;
import com.lanraren.buschecker.providers.PlacePointSearchListener;
import com.lanraren.buschecker.storage2.PreviousSearches;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.ui.activity.UserDefinedLocationSelectionActivity;
import com.lanraren.buschecker.ui.adapter.SuggestionAdapter;
import com.lanraren.buschecker.ui.adapter.items.PlacePointItem;
import com.lanraren.ui.FragmentBase;
import com.google.android.gms.maps.model.LatLng;

import java.lang.ref.WeakReference;

public class PlacePointAutocompleteFragment extends FragmentBase implements PlacePointSearchListener {

    private static final String logTag = PlacePointAutocompleteFragment.class.getSimpleName();

    /**
     * Returns the active endpoint of the current request, or null when there is no request, when
     * it is the current location, or when it is unlocked; onCreateView uses a non-null result to
     * prefill the field and run a first search.
     */
    public static PlacePoint getUnlockedPlacePoint(Context context) {
        PlacePoint placePoint = getActivePlacePoint();
        if (placePoint != null )
        {
            if (UserLocationTracker.isCurrentLocation(placePoint) || placePoint.isUnlocked())
            {
                placePoint = null;
            }
        }
        return placePoint;
    }

    /**
     * Null when the journey planner holds no request.
     */
    private static PlacePoint getActivePlacePoint()
    {
        PlacePoint placePoint = null;
        DirectionsRequest directionsRequest = MyApplication.instance.getDataSource().getJourneyPlanner().getRequest();
        if (directionsRequest != null)
        {
            placePoint = directionsRequest.getActivePlacePoint();
        }

        return placePoint;
    }

    /**
     * Picks the endpoint the user is not editing: the origin when the destination is active, and
     * the destination for any other active direction.
     */
    private static PlacePoint getOppositePlacePoint()
    {
        PlacePoint placePoint = null;
        DirectionsRequest directionsRequest = MyApplication.instance.getDataSource().getJourneyPlanner().getRequest();
        if (directionsRequest != null)
        {
            if ( directionsRequest.getActiveDirection() == DirectionsRequest.ActiveDirection.destination )
            {
                placePoint = directionsRequest.origin;
            }
            else
            {
                placePoint = directionsRequest.destination;
            }
        }

        return placePoint;
    }

    /**
     * The host activity must implement this, as onAttach enforces; onSearchFieldReady fires once
     * after the field's first layout, and onPlacePointSelected fires when a listed point other
     * than an unset home is tapped.
     */
    public interface PlacePointAutocompleteFragmentListener {
        void onSearchFieldReady(PlacePointAutocompleteFragment fragment, ClearableEditTextWithSearch editText);
        void onPlacePointSelected(PlacePointAutocompleteFragment fragment, PlacePoint placePoint);
    }

    private PlacePointAutocompleteFragmentListener listener;

    private TextView attributionTextView;
    private ImageView attributionImageView;
    private View attributionLayout;
    private ClearableEditTextWithSearch searchEditText;
    private ListView matchList;
    /**
     * Written only through setSearchText, so it is trimmed and never null once set;
     * searchIfLongEnough compares its length with minSearchChars.
     */
    private String searchText;
    private SuggestionAdapter adapter;
    /**
     * Non-null only between createSearchFetcher and cancelSearch, so at most one fetcher reports
     * to this fragment.
     */
    private PlacePointSearchFetcher searchFetcher;
    private int minSearchChars;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.place_point_autocomplete_fragment,container, false);

        attributionLayout = view.findViewById(R.id.attributionLayout);
        attributionTextView = (TextView)attributionLayout.findViewById(R.id.attributionTextView);
        attributionImageView = (ImageView)attributionLayout.findViewById(R.id.attributionImageView);

        TextView cancelButton = (TextView)view.findViewById(R.id.autocompleteCancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        PlacePoint placePoint = getUnlockedPlacePoint(getActivity());

        setupSearchField(placePoint, view);

        this.matchList = (ListView)view.findViewById(R.id.matchList);
        this.adapter = new SuggestionAdapter(getActivity());

        // With nothing to prefill, the list starts from the adapter's populate state and the
        // attribution bar stays hidden.
        if (placePoint == null) {
            clearResults();
        }

        this.matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof PlacePointItem) {
                    PlacePointItem placePointItem = (PlacePointItem)item;
                    PlacePoint placePoint = placePointItem.getPoint();
                    // An unset home entry opens the user-defined location screen instead of
                    // reporting a selection.
                    if (placePoint.isHomeUnset())
                    {
                        UserDefinedLocationSelectionActivity.startWithLastPlace(PlacePointAutocompleteFragment.this.getActivity());
                    }
                    else
                    {
                        // Points shown with a distance are saved to previous searches with their
                        // distance reset to 0, and that same object is then passed to the
                        // listener.
                        if (placePointItem.isShowDistance())
                        {
                            placePoint.mDistance = 0;
                            PreviousSearches.getInstance().add(placePoint);
                        }
                        listener.onPlacePointSelected(PlacePointAutocompleteFragment.this, placePoint);
                    }
                }
            }
        });

        this.matchList.setAdapter(this.adapter);

        // Must be read before the prefill search just below, which compares the text length
        // against it.
        this.minSearchChars = MyApplication.instance.getMinSearchChars();

        if (placePoint != null)
        {
            setSearchText(placePoint.name);
            searchIfLongEnough();
        }

        // Created after setupSearchField; this works because the prefill text is set before the
        // text watcher is attached, so no watcher callback can reach a null handler.
        searchHandler = new SearchHandler(this);

        return view;
    }

    /**
     * Runs on the main looper and holds the fragment weakly, so a pending delayed search does not
     * keep a discarded fragment alive; if the fragment is gone, the message is dropped.
     */
    static class SearchHandler extends Handler {
        private final WeakReference<PlacePointAutocompleteFragment> fragmentRef;
        SearchHandler(PlacePointAutocompleteFragment fragment) {
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<PlacePointAutocompleteFragment>(fragment);
        }
        @Override
        public void handleMessage(Message message) {
            if ( WHAT_SEARCH == message.what )
            {
                PlacePointAutocompleteFragment fragment = fragmentRef.get();
                if (fragment != null)
                {
                    fragment.searchIfLongEnough();
                }
            }
        }
    }

    private static final int WHAT_SEARCH = 123;
    private Handler searchHandler;

    /**
     * Rethrows with a message naming the missing interface when the host does not implement it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PlacePointAutocompleteFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PlacePointAutocompleteFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Cancels the running fetcher and removes pending WHAT_SEARCH messages before the list is
     * detached, so no search runs after the view is gone; the adapter becomes null, and the result
     * callback checks for that.
     */
    @Override
    public void onDestroyView() {
        cancelSearch();
        searchHandler.removeMessages(WHAT_SEARCH);
        matchList.setOnItemClickListener(null);
        matchList.setAdapter(null);
        matchList = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (16 == requestCode && Activity.RESULT_OK == resultCode)
        {
            adapter.refresh();
        }
    }

    private void setupSearchField(PlacePoint placePoint, View view) {
        searchEditText = (ClearableEditTextWithSearch) view.findViewById(R.id.autocompleteEditText);

        // The prefill happens before the watcher is added, so it schedules no delayed search;
        // onCreateView starts that search directly.
        if (placePoint != null && !TextUtils.isEmpty(placePoint.name))
        {
            searchEditText.setText(placePoint.name);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (DebugFlags.enabled) Log.d(logTag, "Text Changed Detected");
                // restart the delayed search so it only runs once typing pauses
                searchHandler.removeMessages(WHAT_SEARCH);
                setSearchText(editable.toString());
                // A 400 ms pause is needed before searching: typing "ab" and then "abc" within 400
                // ms leaves only one message, which searches for "abc".
                searchHandler.sendEmptyMessageDelayed(WHAT_SEARCH, 400);
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // Gaining focus forces the soft keyboard open and shows the cursor; losing focus
                // hides both.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                if (b) {
                    searchEditText.setCursorVisible(true);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    searchEditText.setCursorVisible(false);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }
        });

        searchEditText.requestFocus();

        // Notify the listener once the search field has been laid out
        searchEditText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first callback so onSearchFieldReady
                        // is sent once; the non-deprecated removal method exists only from Jelly
                        // Bean on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            searchEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            searchEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        listener.onSearchFieldReady(PlacePointAutocompleteFragment.this, searchEditText);
                    }
                });

    }

    /**
     * Null becomes an empty string; otherwise surrounding spaces go, so "  park " becomes "park".
     */
    private void setSearchText(String s)
    {
        if (s != null)
        {
            this.searchText = s.trim();
        }
        else
        {
            this.searchText = "";
        }
    }

    /**
     * With minSearchChars 3, "ab" cancels any running fetch and clears the list, while "abc"
     * starts a search.
     */
    private void searchIfLongEnough()
    {

        if (searchText.length() >= minSearchChars) {
            search();
        } else {
            cancelSearch();
            clearResults();
        }
    }

    /**
     * The null check covers calls after onDestroyView has released the adapter.
     */
    private void clearResults() {
        if (adapter != null) {
            adapter.populate();
        }
        attributionLayout.setVisibility(View.GONE);
    }

    /**
     * Empty text does nothing, which can only happen here when minSearchChars is 0 or less; the
     * location bias falls back from the opposite endpoint to the map location and then to null.
     */
    void search() {
        if (!TextUtils.isEmpty(this.searchText))
        {
            this.createSearchFetcher();
            LatLng placeLatLng = null;
            PlacePoint placePoint = getOppositePlacePoint();
            if (placePoint != null)
            {
                placeLatLng = placePoint.getLatLng();
            }
            if (placeLatLng == null)
            {
                Location location = UserLocationTracker.getInstance().getLocation(UserLocationTracker.LocationSource.MapLocation);
                if ( location != null )
                {
                    placeLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
            this.searchFetcher.getSearchResults(this.searchText, placeLatLng);
        }
    }

    /**
     * Cancelling first detaches the previous fetcher, so results for an older query cannot reach
     * this fragment after a new one starts.
     */
    void createSearchFetcher() {
        cancelSearch();
        this.searchFetcher = MyApplication.instance.getDataProvider().getNewPlacePointSearchWebFetcher();
        this.searchFetcher.addPlacePointSearchWebFetcherListener(this);
    }

    /**
     * Does nothing when no fetcher exists, so teardown and short-text paths can call it freely.
     */
    void cancelSearch() {
        if (this.searchFetcher != null)
        {
            this.searchFetcher.cancel();
            this.searchFetcher.removePlacePointSearchWebFetcherListener(this);
            this.searchFetcher = null;
        }
    }

    @Override
    public void onPlacePointListFetched(Object source, PlacePointList placePointList) {
        // A null list is only logged, and only when debug flags are on; the visible list is left
        // unchanged.
        if (placePointList == null) {
            if (DebugFlags.enabled) Log.e(logTag, "Invalid PlacePointList returned by search");
        } else if (this.isAdded()) {
            attributionLayout.setVisibility(View.VISIBLE);
            attributionTextView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(placePointList.sourceName)) {
                attributionTextView.setText("");
            }
            else
            {
                attributionTextView.setText(placePointList.sourceName);
            }
            // The icon stays hidden unless it loads; on success it replaces the source name text,
            // and on failure the text remains.
            attributionImageView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(placePointList.sourceIconURL))
            {
                ImageLoader.getInstance().displayImage(placePointList.sourceIconURL, attributionImageView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {}
                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {}

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        attributionImageView.setVisibility(View.VISIBLE);
                        attributionTextView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {}
                });

            }
            if (adapter != null) {
                adapter.showPlacePoints(placePointList.placePoints);
            }
        }
    }

    /**
     * Failures leave the current suggestions and attribution as they are.
     */
    @Override
    public void onPlacePointSearchFailed(Object source, String message) {
    }
}
