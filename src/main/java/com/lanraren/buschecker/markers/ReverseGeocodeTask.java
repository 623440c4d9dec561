package com.lanraren.buschecker.markers;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * An <tt>AsyncTask</tt> that tries to reverse-geocode the given <tt>LatLng</tt>.
 */
public class ReverseGeocodeTask extends AsyncTask<LatLng, Void, String> {
    private static final String LOG_TAG = ReverseGeocodeTask.class.getSimpleName();

	protected Context context;
	protected LatLng location;
	
	public ReverseGeocodeTask( Context context ) {
		super();
		
		this.context = context;
	}
	
	@Override 
    protected String doInBackground(LatLng... latLng) {
        StringBuilder sb = new StringBuilder();
		
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        // Only the first argument is used. At least one LatLng must be passed.
        location = latLng[0];
        
		try {
			// Call the synchronous getFromLocation() method by passing in the lat/long values.
			if (!isCancelled()) {
				// Asks for a single match. An IOException is logged and treated as no result,
				// giving an empty string.
				addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
			}
		} catch (IOException e) {
            if (DebugFlags.enabled) Log.e(LOG_TAG, "Failed to reverse-geocode: (lat : " + location.latitude + ", lng:" + location.longitude + ") ", e);
		}
		if (!isCancelled() && addresses != null && addresses.size() > 0 ) {
			// Format the Address to a string result.
            Address nearestAddress = addresses.get(0);        
            int maxAddressLineIndex = nearestAddress.getMaxAddressLineIndex();
            // The loop runs up to and including maxAddressLineIndex, so every address line is included.
            for(int i=0;i<=maxAddressLineIndex;i++) {
                String currentAddressLine = nearestAddress.getAddressLine(i);
                AddressTextBuilder.appendIfNotEmpty(sb, currentAddressLine, ", ");
            }

            // If no address lines gave any text, the address is built from street, sub-admin area
            // and locality instead.
            if ( sb.length() == 0 ) {
                AddressTextBuilder.appendIfNotEmpty(sb, nearestAddress.getThoroughfare(), ", ");
                AddressTextBuilder.appendIfNotEmpty(sb, nearestAddress.getSubAdminArea(), ", ");
                AddressTextBuilder.appendIfNotEmpty(sb, nearestAddress.getLocality(), ", ");
            }
		}
		
		return sb.toString();
    }

    @Override
    protected void onPostExecute(String result) {
    	onAddressResolved(result);
    }

    /**
     * Called when the address is resolved. Defaults to do nothing.
     * 
     * @param address The resolved address. May be empty.
     */
    protected void onAddressResolved(String address) {
    	//... do nothing.
    }
}
