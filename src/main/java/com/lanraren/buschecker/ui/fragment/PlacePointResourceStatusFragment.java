/*
 * Shows the resource status of a place point below the inherited place point details. Binding
 * shows or hides two text views from `hasResourceStatus` and captures the point's primary code.
 * `onResume` restarts cursor loader 10 for that code, and `onLoadFinished` turns the first row
 * into status text and a last-updated time. When the row is missing, empty or not recent, it
 * starts `ResourceStatusFetcherService` once. The `refreshRequested` flag, cleared in `onPause`,
 * stops another request if the loader delivers again still without a valid row.
 */
package com.lanraren.buschecker.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.mapping.ResourceStatusMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.buschecker.service.ResourceStatusFetcherService;

import java.util.Date;

/**
 * PlacePointFragment extension that handles resource status for the given PlacePoint.
 *
 */
public class PlacePointResourceStatusFragment extends PlacePointInfoFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private final static String TAG = PlacePointResourceStatusFragment.class.getSimpleName();
	
	// Data
	private TextView resourceStatusTextView;
	private TextView lastValidTextView;
    /**
     * True once a fetch has been requested during the current resumed period; while set, further
     * invalid loads only log instead of starting the service again.
     */
    private boolean refreshRequested;
	/**
	 * Key for both the loader query and the fetch service; null when no point was bound.
	 */
	private String primaryCode;

    /**
     * Pairs a status text with its timestamp; `parseResourceStatus` creates one only for a row
     * whose text is non-empty and whose time is recent.
     */
    private static class ResourceStatusInfo {

		final Date timestamp;
		final String statusText;
		
		public ResourceStatusInfo(Date timestamp, String statusText) {
			super();
			this.timestamp = timestamp;
			this.statusText = statusText;
		}
	}
	
	public static PlacePointResourceStatusFragment newInstance() {
		return new PlacePointResourceStatusFragment();
	}

	@Override
	protected void bindPlacePoint(View rootView, PlacePoint point) {
		super.bindPlacePoint(rootView, point);
		this.primaryCode = point != null ? point.primaryCode : null;
		this.resourceStatusTextView = (TextView)rootView.findViewById(R.id.placepoint_info_textview_resource_status);
		this.lastValidTextView = (TextView)rootView.findViewById(R.id.placepoint_info_textview_resource_lastvalid);
        // `onResume` tests the same flag before starting the loader, so the query only runs while
        // these views are visible.
        if (point == null || !point.hasResourceStatus) {
            this.resourceStatusTextView.setVisibility(View.GONE);
            this.lastValidTextView.setVisibility(View.GONE);
        } else {
            this.resourceStatusTextView.setVisibility(View.VISIBLE);
            this.lastValidTextView.setVisibility(View.VISIBLE);
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
        PlacePoint pp = getPlacePoint();
        if (pp != null && pp.hasResourceStatus) {
            // Placeholder shown until `onLoadFinished` replaces it; the last-valid line is blanked
            // so an earlier time is not shown with it.
            resourceStatusTextView.setText(getString(R.string.refreshing));
            lastValidTextView.setText("");

            // Kick off the resource status (if present)
            if (DebugFlags.enabled)
                Log.d(TAG, " restartLoader RESOURCE_STATUS_LOADER_ID for " + primaryCode);
            // `restartLoader` drops any previous loader with id 10, so each resume runs a fresh
            // query. It is keyed on the activity's loader manager with this fragment as callbacks.
            getActivity().getSupportLoaderManager().restartLoader(10, null, this);
        }

	}

    @Override
    public void onPause() {
        super.onPause();
        // Re-arms the one-time fetch request for the next resume.
        refreshRequested = false;
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		switch (id) {
		case 10:
			// Projection order is relied on by index: 0 is `primary_code`, 1 is `status_text`, 2
			// is `timestamp`. Reordering it breaks `parseResourceStatus`.
			return new CursorLoader(getContext(), 
					TransitDataContract.ResourceStatus.getUriForResourceCode(primaryCode),
					new String[]{"primary_code", "status_text", "timestamp"}, 
					null, 
					null,
					null
					);
		default:  // Should never get here!
			throw new IllegalArgumentException("Invalid loader ID" + id);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case 10:
			// Show ResourceStatus, but only if it is recent
            if (DebugFlags.enabled)
                Log.d(TAG, "onLoadFinished for " + primaryCode);
			ResourceStatusInfo info = parseResourceStatus(cursor);
			if (info != null) {
                if (DebugFlags.enabled)
                    Log.d(TAG, "Showing valid resource status '" + info.statusText + "' for " + primaryCode);
				this.resourceStatusTextView.setText(info.statusText);
				this.lastValidTextView.setText(getString(R.string.last_updated_template,
						TimeHelper.formatTime(info.timestamp, getContext())));
			} else {
				// Disable refresh of resource status for Place Point - we
				// already know the data has expired
				if (refreshRequested) {
                    if (DebugFlags.enabled)
                        Log.d(TAG, "No valid resource status found for " + primaryCode + " but not requesting again");
				} else {
					// First invalid result in this resumed period: mark it before starting the
					// service, so a reload that is still invalid takes the logging branch above.
					refreshRequested = true;
                    if (DebugFlags.enabled)
                        Log.d(TAG, primaryCode + " resource status invalid - requesting...");
                    // Request a new ResourceStatus entry be retrieved for this PlacePoint...
                    Intent serviceIntent = new Intent(getActivity(), ResourceStatusFetcherService.class);
                    // The service reads the code under the same `primary_code` key used as the
                    // projection column.
                    serviceIntent.putExtra("primary_code", primaryCode);
                    getActivity().startService(serviceIntent);
				}
			}
			break;

		default:  // Should never get here!
			throw new IllegalArgumentException("Invalid loader with ID" + loader.getId());
		}		
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is a null event, so we do nothing...
	}
	
	/**
	 * Extracts the resource status from the first row of the cursor
	 * @param cursor - the cursor to extract resource status text ResourceStatus table
	 * @return the status if valid and recent, null otherwise
	 */
	private ResourceStatusInfo parseResourceStatus(Cursor cursor) {
		if (cursor == null) {
            if (DebugFlags.enabled)
                Log.w(TAG, "Null cursor returned for ResourceStatus for " + primaryCode);
			return null;
		} else if (!cursor.moveToFirst()) {
            if (DebugFlags.enabled)
                Log.w(TAG, "No ResourceStatus found for " + primaryCode);
			return null;
		} else{
			ResourceStatusInfo resourceStatus = null;
			String statusText = cursor.getString(1);
			// The column holds seconds, so it is scaled to milliseconds for `Date`, e.g.
			// 1500000000 becomes 1500000000000 ms. The long multiplication does not overflow for
			// such values.
			Date timestamp = new Date(cursor.getLong(2) * 1000);
			// Both checks must pass; an empty text or a timestamp that
			// `ResourceStatusMapper.isRecent` rejects yields null, which the caller treats as
			// expired data.
			if (!TextUtils.isEmpty(statusText) && ResourceStatusMapper.isRecent(timestamp)){
				resourceStatus = new ResourceStatusInfo(timestamp, statusText);
			}
			return resourceStatus;
		}
	}
}
