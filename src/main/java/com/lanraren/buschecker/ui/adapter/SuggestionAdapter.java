package com.lanraren.buschecker.ui.adapter;

import android.content.Context;

import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.storage2.PreviousSearches;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.ui.adapter.items.AdapterItem;
import com.lanraren.buschecker.ui.adapter.items.AutocompleteHeaderItem;
import com.lanraren.buschecker.ui.adapter.items.ItemAdapter;
import com.lanraren.buschecker.ui.adapter.items.PlacePointItem;
import com.lanraren.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestion list for autocomplete: headers and place point rows, rebuilt lazily through populate
 * and replaced wholesale by showPlacePoints.
 */
public class SuggestionAdapter extends ItemAdapter{

	private boolean populated = false;

	public SuggestionAdapter(Context context,
							 List<AdapterItem> objects) {
		super(context, -1, objects);
	}

	public SuggestionAdapter(Context context) {
		this(context, new ArrayList<AdapterItem>());
	}

	@Override
    public boolean isEnabled(int pos) {
        // View type 0 rows are not clickable; isEnabled relies on the ItemAdapter numbering where
        // type 0 is a header.
        return getItemViewType(pos) != 0;
    }

	@Override
    public int getViewTypeCount() {
	    // Two view types, header rows and place point rows.
	    return 2;
    }

	/**
	 * Make the adapter re-populate itself
	 */
	public void refresh(){
		populated = false;
		populate();
	}

	/**
	 * Populates the adapter with a set of content, if it needs it
	 */
	public void populate(){

		if(!populated) {

			// The flag is set before building, so a second populate call during the build does not
			// add the items twice.
			populated = true;

			// Reset the sections for this
			clear();

			// Populate this adapter
			addAll(buildItems());

		}
	}

	/**
	 * Show place points in the list instead
	 */
	public void showPlacePoints(List<PlacePoint> placePoints){

		// Place points replace the suggestions, so the next populate must rebuild them instead of
		// keeping this list.
		populated = false; // To be sure we repopulate

		if(placePoints == null){
			clear(); // Default is to have no items in autocomplete
		}else{
			int index = 0;
			List<AdapterItem> placePointItems = new ArrayList<AdapterItem>(placePoints.size());
			for(PlacePoint placePoint : placePoints){
				// All place points have the same type
				placePointItems.add(new PlacePointItem(placePoint, (1 == index++ % 2)));
			}

			clear();
			addAll(placePointItems);
		}

	}

	/**
	 * @return A list of items to display
	 */
	private List<AdapterItem> buildItems(){

		List<AdapterItem> listItems = new ArrayList<AdapterItem>();

		PlacePoint currentLocation = UserLocationTracker.getInstance().getCurrentLocationPoint();
		// The current location section appears only when the tracker has a location.
		if(currentLocation != null){
			listItems.add(new AutocompleteHeaderItem(getContext().getString(R.string.current_location)));
			listItems.add(new PlacePointItem(currentLocation, false, false));
		}

		// The previous searches header is always added, even when there are no previous searches.
		listItems.add(new AutocompleteHeaderItem(getContext().getString(R.string.previous_searches)));
		// The alternation restarts at zero in each section, so every section's first row gets
		// false.
		int index = 0;
		for( PlacePoint placePoint : PreviousSearches.getInstance().getPlacePoints()){
			listItems.add(new PlacePointItem(placePoint, 1 == index++ % 2));
		}

		listItems.add(new AutocompleteHeaderItem(getContext().getString(R.string.fave_stops_title)));
		index = 0;
		for(PlacePoint favourite : FavouritesStore.getFavourites(getContext())){
			listItems.add(new PlacePointItem(favourite, 1 == index++ % 2,false));
		}

		return listItems;
	}

}
