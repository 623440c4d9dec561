/*
 * Callbacks a host activity gives the place point info fragment.
 */
package com.lanraren.buschecker.ui.fragment;

import com.lanraren.buschecker.datamodel.v2.PlacePoint;

public interface PlacePointInfoFragmentListener {
	public void setMapVisible(boolean visible);
	PlacePoint getPlacePoint();
}
