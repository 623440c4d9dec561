/*
 * Groups place points under a source name and a source icon URL.
 */
package com.lanraren.buschecker.datamodel.v2;

import java.util.List;

public class PlacePointList {

	public String sourceName;
	public String sourceIconURL;
	
	public List<PlacePoint> placePoints;
}
