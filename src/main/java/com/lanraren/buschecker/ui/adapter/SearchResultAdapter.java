package com.lanraren.buschecker.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.datamodel.v3.AgencyReference;
import com.lanraren.buschecker.datamodel.v3.GeoLocation;
import com.lanraren.buschecker.datamodel.v3.PlaceSearchResult;
import com.lanraren.buschecker.datamodel.v3.RouteSearchResult;
import com.lanraren.buschecker.datamodel.v3.SearchResult;
import com.lanraren.buschecker.datamodel.v3.SearchResultGroup;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.fragment.AgencyFilterDialog;
import com.lanraren.buschecker.ui.agency.AgencyLogo;
import com.lanraren.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Populate the list which contains the available search
 * data
 */
public class SearchResultAdapter extends BaseAdapter {

    /**
     * Rows in order: place header, place rows or one no-data message, then route header and route
     * rows. Rows that should not show use type 5 and an empty View.
     */
    private Context context;
    private SearchResult searchResult;
    private List<AgencyReference> agencies;
    private AgencyFilterAdapter.AgencyFilterListener agencyFilterListener;
    private ExpandListener expandListener;
    private int visiblePlaceRows;

    public interface ExpandListener {
        public void onExpandToggled();
    }

    private boolean placesExpanded = false;
    private boolean routesFiltered = false;


    public SearchResultAdapter(Context context, SearchResult searchResult, AgencyFilterAdapter.AgencyFilterListener agencyFilterListener, ExpandListener expandListener) {

        if(context == null) throw new IllegalArgumentException("Context cannot be null");

        this.context = context;
        this.searchResult = searchResult;
        this.agencyFilterListener = agencyFilterListener;
        this.expandListener = expandListener;
        // Three place rows show until updateVisibleRows works out a value from the view height.
        this.visiblePlaceRows = 3;
    }

    @Override
    public int getCount() {
        int count = 0;

        if(searchResult != null) {
            ArrayList<PlaceSearchResult> places = searchResult.placeSearchResults.results;
            ArrayList<RouteSearchResult> routes = searchResult.routeSearchResults.results;

            if(places.size()>0){
                // For example, four places give five rows, four results and a header.
                count+=places.size()+1; // Includes element header for places
            }else{
                if(searchResult.placeSearchResults.noDataLabel!=null){
                    // With no places, a header and a message row appear only when the group has a
                    // no-data label.
                    count+=2; // Have one when not data found message + header
                }else{
                    // Empty result set, so don't return the array
                }
            }

            if(routes.size()>0){
                // Routes appear only when there are some; there is no empty message for routes.
                count+=routes.size()+1; // Includes element header for routes
            }

        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        Object result;

        if(position < getPlaceRowCount()){

            if(position == 0) {
                result = searchResult.placeSearchResults;
            }else{

                // Only source things from the adapted list if the place searches were successful
                if(searchResult.placeSearchResults.noDataLabel != null){
                    // The no-data label takes precedence over the results list.
                    result = searchResult.placeSearchResults.noDataLabel;
                }else {
                    result = searchResult.placeSearchResults.results.get(position-1);
                }

            }
        }else{

            // Re-based so 0 is the route header and n is routes.results index n-1.
            position = position - getPlaceRowCount();

            if(position == 0) {
                result = searchResult.routeSearchResults;
            }else {
                result = searchResult.routeSearchResults.results.get(position - 1);
            }

        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {

        int type;

        if(position < getPlaceRowCount()){
            if(position == 0){
                type = 0;
            }else{
                if(hasNoPlaceResults()){
                    type = 1;
                }else {
                    // Places beyond the visible count stay in the list but use type 5, so
                    // collapsing never changes getCount.
                    if(isRowShown(position-1)){
                        type = 2;
                    }else{
                        type = 5; // Do not display
                    }
                }
            }
        }else{
            int routePosition = position - getPlaceRowCount();
            if(routePosition == 0) {
                type = 3;
            }else{

                // Routes from agencies outside the filter use type 5 in the same way.
                if(isAgencySelected((RouteSearchResult)getItem(position))) {
                    type = 4;
                }else{
                    type = 5; // Do not display
                }
            }
        }

        return type;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            // Pick the layout for the row type
            int layout;
            // Type numbers: 0 place header, 1 place empty, 2 place, 3 route header, 4 route, 5
            // hidden.
            switch (getItemViewType(position)){
                case 0 /* Place header */:
                case 3 /* Route header */:
                    layout = R.layout.item_searchlist_header;
                    break;
                case 2 /* Place */:
                case 4 /* Route */:
                case 1 /* Place empty */:
                    layout = R.layout.item_searchlist_result;
                    break;
                default:
                case 5:
                    layout = -1;
                    break;
            }

            if(layout==-1){
                // Hidden rows use a plain View with no content and are returned without binding.
                convertView = new View(context);
                return convertView;
            }else{
                convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            }
        }

        switch (getItemViewType(position)) {
            case 0 /* Place header */:
                // Update the headers with the values from the place result container
                bindPlaceHeader(convertView, (SearchResultGroup<PlaceSearchResult>) getItem(position));
                break;
            case 1 /* Place empty */:
                // No place matches container
                bindMessageRow(convertView, (String)getItem(position));
                break;
            case 2 /* Place */:
                // Update with the place summary
                bindPlaceRow(convertView, (PlaceSearchResult) getItem(position));
                break;
            case 3 /* Route header */:
                bindRouteHeader(convertView, (SearchResultGroup<RouteSearchResult>) getItem(position));
                break;
            case 4 /* Route */:
                bindRouteRow(convertView, (RouteSearchResult) getItem(position));
                break;
            case 5:
                // Do nothing
                break;
        }

        return convertView;
    }

    /*
        Places from here down
     */

    /**
     * Update a header using the search result container
     */
    private void bindPlaceHeader(View convertView, SearchResultGroup<PlaceSearchResult> result){
        // Update the place header
        ((TextView) convertView.findViewById(R.id.header_name)).setText(R.string.search_places_heading);
        Button headerButton = (Button) convertView.findViewById(R.id.header_button);
        if(!placesExpanded) {

            // The expand button appears only when there are more results than visible rows; for
            // example, 7 results with 3 visible shows a count of 4.
            if(result.results.size()<=visiblePlaceRows){
                headerButton.setVisibility(View.INVISIBLE);
            }else{
                headerButton.setText(context.getString(R.string.search_places_button_contracted, (result.results.size() - visiblePlaceRows)));
                headerButton.setVisibility(View.VISIBLE);
            }
        } else {
            // No need to update button with the value since all rows are now shown
            headerButton.setText(R.string.search_places_button_expanded);
        }

        headerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row count stays the same; only row types change, so the list is refreshed.
                placesExpanded = !placesExpanded;
                notifyDataSetChanged();

                // The list changes size, so hide the keyboard
                hideKeyboard();

                if(expandListener!=null) expandListener.onExpandToggled();
            }
        });
    }

    /**
     * Populate a result row using the place data model
     */
    private void bindPlaceRow(View view, PlaceSearchResult place){

        view.findViewById(R.id.search_no_results).setVisibility(View.GONE);

        TextView nameTextView = (TextView) view.findViewById(R.id.name);
        nameTextView.setVisibility(View.VISIBLE);
        nameTextView.setText(place.name);

        TextView regionTextView = (TextView) view.findViewById(R.id.region_or_route);
        if(place.locality == null || place.locality.isEmpty()){
            regionTextView.setVisibility(View.GONE);
        }else{
            regionTextView.setText(place.locality);
            regionTextView.setVisibility(View.VISIBLE);
        }

        TextView distanceTextView = (TextView) view.findViewById(R.id.distance);
        distanceTextView.setVisibility(View.VISIBLE);

        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
        iconImageView.setVisibility(View.VISIBLE);

        AgencyLogo.loadLogo(iconImageView, place.iconUrl, AgencyLogo.LogoSize.CIRCULAR);

        // Bind the distance
        distanceTextView.setText(formatDistance(place.location));
        distanceTextView.setVisibility(View.VISIBLE);

    }

    /**
     * Point out we don't have any place  matches
     */
    private void bindMessageRow(View view, String text){
        TextView noResultsTextView = (TextView) view.findViewById(R.id.search_no_results);
        noResultsTextView.setVisibility(View.VISIBLE);
        noResultsTextView.setText(text);

        view.findViewById(R.id.name).setVisibility(View.GONE);
        view.findViewById(R.id.region_or_route).setVisibility(View.GONE);
        view.findViewById(R.id.distance).setVisibility(View.GONE);
        view.findViewById(R.id.icon).setVisibility(View.GONE);
    }

    /*
        Routes from here down
     */
    /**
     * Update a header using the search result container
     */
    private void bindRouteHeader(View convertView, SearchResultGroup<RouteSearchResult> result){
        // Update the route header
        ((TextView) convertView.findViewById(R.id.header_name)).setText(R.string.search_routes_heading);
        Button headerButton = (Button) convertView.findViewById(R.id.header_button);

        // Only show the routes button if it actually is going to do something
        if(searchResult.referenceData.agencies != null && searchResult.referenceData.agencies.size() >= 2) {
            headerButton.setVisibility(View.VISIBLE);
            if (!routesFiltered) {
                headerButton.setText(R.string.search_routes_button_unfiltered);
            } else {
                // The filtered label shows how many routes pass the agency filter.
                headerButton.setText(context.getString(R.string.search_routes_button_filtered, countFilteredRoutes()));
            }

            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The filter dialog opens only when the context is a FragmentActivity.
                    if (context instanceof FragmentActivity) {
                        AgencyFilterDialog fragment = new AgencyFilterDialog();
                        fragment.setAgencies(searchResult.referenceData.agencies);
                        fragment.setSelectedAgencies(agencies);
                        fragment.setFilterListener(agencyFilterListener);
                        fragment.show(((FragmentActivity) context).getSupportFragmentManager(), "agency_filter_tag");
                        hideKeyboard();
                    }
                }
            });
        }else{
            // Hide the button
            headerButton.setVisibility(View.GONE);
        }
    }



    /*
        General routes
     */
    /**
     * Hide the keyboard
     */
    private void hideKeyboard(){
        InputMethodManager input = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Runs only when the keyboard is taking input and the context is an Activity, since focus
        // comes from the Activity.
        if(input.isAcceptingText() && context instanceof Activity) {
            // Hide keyboard
            View currentFocus = ((Activity)context).getCurrentFocus();
            if(currentFocus != null) {
                input.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                currentFocus.clearFocus();
            }
        }
    }

    /**
     * Count the routes that pass the agency filter
     */
    private int countFilteredRoutes(){

        if(routesFiltered) {
            int count = 0;
            for (RouteSearchResult route: searchResult.routeSearchResults.results) {
                if (isAgencySelected(route)) count++;
            }
            return count;
        }else{
            // Unfiltered means every route counts.
            return searchResult!=null ? searchResult.routeSearchResults.results.size() : 0;
        }
    }

    /**
     * Populate a result row using the route data model
     */
    private void bindRouteRow(View view, RouteSearchResult route){

        // Hide the place status information
        view.findViewById(R.id.search_no_results).setVisibility(View.GONE);

        TextView nameTextView = (TextView) view.findViewById(R.id.name);
        nameTextView.setText(route.name);
        nameTextView.setVisibility(View.VISIBLE);

        TextView routeTextView = (TextView) view.findViewById(R.id.region_or_route);
        routeTextView.setText(route.routeDescription);
        routeTextView.setVisibility(View.VISIBLE);

        TextView distanceTextView = (TextView) view.findViewById(R.id.distance);
        // Distance from the user to the route's centre point.
        distanceTextView.setText(formatDistance(route.centerPoint));
        distanceTextView.setVisibility(View.VISIBLE);

        ImageView iconImageView = (ImageView) view.findViewById(R.id.icon);
        // The icon starts invisible, so a recycled row's old logo is not shown.
        iconImageView.setVisibility(View.INVISIBLE);

        TextView circleTextView = (TextView) view.findViewById(R.id.circular_fallback_icon);

        // The agency must be in the reference data; findAgency returns null otherwise.
        AgencyLogo.loadLogo(iconImageView, circleTextView, findAgency(route.agencyId).branding.logoUrl, AgencyLogo.LogoSize.CIRCULAR, AgencyLogo.forAgency(findAgency(route.agencyId)));

    }

    /**
     * Bind the results passed to be displayed by this adapter
     *
     * Doing this sets this fragments state filter state to off
     */
    public void setSearchResult(SearchResult searchResult){
        // The filter is reset before the result is replaced.
        setAgencyFilter((List)null);
        this.placesExpanded = false;
        this.searchResult = searchResult;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover type values 0 to 5.
        return 6;
    }


    /**
     * Reveal how many place elements are being displayed
     */
    private int getPlaceCount(){
        // See what's in the place search result
        return searchResult == null ? 0 : (searchResult.placeSearchResults.noDataLabel!=null ? 1 : searchResult.placeSearchResults.results.size());
    }

    private int getPlaceRowCount(){
        return getPlaceCount() == 0 ? 0 : getPlaceCount()+1; // Add 1 for the label
    }

    private boolean hasNoPlaceResults(){
        return searchResult == null || searchResult.placeSearchResults.noDataLabel!=null;
    }

    private boolean isRowShown(int row){
        return placesExpanded || row < visiblePlaceRows;
    }

    /**
     * See if this route is part of the current agency filter
     */
    private synchronized boolean isAgencySelected(RouteSearchResult search){

        if(agencies!=null) {
            for (AgencyReference agency : agencies) {
                if (agency.agencyId.equals(search.agencyId)) return true;
            }
            return false;
        }else{
            return true; // No filter set
        }
    }

    /**
     * Set the list of agencies to apply when the route
     * search results get rendered
     *
     * Passing null will reset any filters
     */
    public synchronized void setAgencyFilter(List<AgencyReference> agencies){
        this.agencies = agencies;

        // Make tracking filter state easier
        this.routesFiltered = !(this.agencies == null || this.agencies.size() == this.searchResult.referenceData.agencies.size());

        notifyDataSetChanged();
    }

    /**
     * Find the agency record for a given agency id, if we can
     */
    private AgencyReference findAgency(String agencyId){
        for(AgencyReference agency : searchResult.referenceData.agencies){
            if(agency.agencyId.equals(agencyId)) return agency;
        }
        return null;
    }

    /**
     * Format the distance from the user's position to the given location
     *
     * @param geoLocation The location to measure the distance to
     */
    private String formatDistance(GeoLocation geoLocation) {

        // Requires the context to be a TransitMapActivity, otherwise the cast throws
        // ClassCastException.
        TransitMapActivity transitMapActivity = ((TransitMapActivity) context);

        Location locationA = new Location("SearchResultAdapter");
        locationA.setLongitude(geoLocation.lng);
        locationA.setLatitude(geoLocation.lat);
        Location location = transitMapActivity.getCurrentLocation();

        return UserLocationTracker.formatDistance(locationA.distanceTo(location));
    }

    /**
     * Static values, measured once per process and shared by every instance; a header height of
     * zero means not measured yet.
     */
    private static float actionBarHeightPx = 0f, headerHeightPx = 0f, itemHeightPx = 0f;

    public void updateVisibleRows(int viewHeight, boolean populateListItems){

        // Nothing to do when not populating or when we're already displaying all rows
        if(!populateListItems || placesExpanded) return;

        if(headerHeightPx == 0f){

            TypedValue typedValue = new TypedValue();
            if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarHeightPx = TypedValue.complexToDimensionPixelSize(typedValue.data,context.getResources().getDisplayMetrics());
            }

            headerHeightPx = context.getResources().getDimension(R.dimen.search_result_header_height);
            itemHeightPx = context.getResources().getDimension(R.dimen.search_result_item_height);
        }

        // Rows that fit below the action bar and header; for example (1000 - (100 + 56)) / 72
        // gives 11.
        int rows = (int)((viewHeight - (headerHeightPx + actionBarHeightPx)) / itemHeightPx);
        // At least one row shows when the space is smaller than one item.
        if(rows < 1) rows = 1;

        // Refreshes only when the count changes, which avoids redundant redraws.
        if(rows!=visiblePlaceRows){
            this.visiblePlaceRows = rows;
            notifyDataSetChanged();
        }
    }

}
