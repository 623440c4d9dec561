/*
 * Models a named, located place with a primary code, nickname, locality, type and display helpers.
 * It offers three kinds of comparison: exact equality on the bits of lat and lng plus name
 * (matching hashCode), nearlyEquals within LAT_LNG_EPSILON, and sameOrPrimaryCodesMatch on the
 * code alone. Parcelling writes the object as one JSON string from getPolymorphicGson, so a
 * TransitStop comes back as a TransitStop. Transient fields such as mUnlocked, mDistance and
 * resourceStatus are skipped by Gson, so they are not carried through a parcel. Several getters
 * return null here so that subclasses can fill them.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanraren.buschecker.content.mapping.ResourceStatusMapper;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.common.R;
import com.lanraren.mapping.GridCell;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Comparator;
import java.util.Date;

public class PlacePoint extends NamedGeoPoint implements Parcelable {

    /**
     * This is the tolerance in degrees that nearlyEquals applies separately to lat and to lng;
     * 0.00001 degree of latitude is about 1.1 m.
     */
    public static final double LAT_LNG_EPSILON = 0.00001d;
    /**
     * isHome compares primaryCode with this marker value.
     */
    public static final String HOME_PRIMARY_CODE = "HOME_PRIMARY_CODE";


    public String primaryCode;
	public String nickname;
	public String localityName;
	
	public PlacePointTypes placePointType = PlacePointTypes.LatLng;

	// user-defined stuff
	public boolean isUserDefinedFavorite;

    /**
     * False unless it is set through a constructor with an unlocked argument or through
     * setUnlocked.
     */
    private transient boolean mUnlocked;

	// transients
	public transient int mDistance;

    public transient String resourceStatus;
    public transient Date resourceStatusTimestamp;
    /**
     * Unlike resourceStatus and its timestamp, this flag is not transient, so it survives JSON
     * round trips.
     */
    public boolean hasResourceStatus;

    // transient for users to hide locations from geo searches
    public transient boolean hideFromGeoSearch;

	public PlacePoint() { }

    public PlacePoint(String name, double lat, double lng, boolean unlocked) {
        super(name, lat, lng);
        mUnlocked = unlocked;
    }

    public PlacePoint(String name, LatLng pos, boolean unlocked) {
        this(name, pos.latitude, pos.longitude, unlocked);
    }

	public PlacePoint(String name, double lat, double lng) {
		this(name, lat, lng, false); // false is default locked
	}
	
	@SuppressWarnings("SuspiciousNameCombination")
    public PlacePoint(String name, LatLng pos) {
		// A null pos gives the coordinates 0,0 instead of throwing.
		this(name, pos == null ? 0d : pos.latitude, pos == null ? 0d : pos.longitude);
	}

    public PlacePoint(String primaryCode, String mapCode, LatLng pos, String localityName) {
        // mapCode becomes the display name.
        this(mapCode, pos);
        this.primaryCode = primaryCode;
        this.localityName = localityName;
    }

	/**
	 * Orders points by ascending distance from centre in metres. Each comparison builds two new
	 * Location objects.
	 */
	public static Comparator<PlacePoint> getDistanceComparator(final Location centre) {
		return new Comparator<PlacePoint>() {
			@Override
			public int compare(PlacePoint lhs, PlacePoint rhs) {
				float distanceThere = centre.distanceTo(lhs.getLocation());
                float distanceHere = centre.distanceTo(rhs.getLocation());
				return Float.compare(distanceThere, distanceHere);
			}
		};
	}

	public static Gson getPolymorphicGson(){

		// Gson writes a "subClassType" field to record the subclass. TransitStop is the one
		// subtype registered here, under the label "TransitStop".
		RuntimeTypeAdapterFactory<PlacePoint> placePointAdapterFactory = RuntimeTypeAdapterFactory.of(PlacePoint.class, "subClassType")
			.registerSubtype(TransitStop.class, "TransitStop");


		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapterFactory(placePointAdapterFactory);
		return builder.create();
	}

    /**
     * Each axis must differ by no more than LAT_LNG_EPSILON. For example, 51.500000 and 51.500008
     * differ by 0.000008 and still match. Names must be equal or both null.
     */
    public static boolean nearlyEquals(PlacePoint left, PlacePoint right){
        if (left == right) return true;
        if ((left == null) || (right == null))  return false;

        if (Math.abs(left.lat - right.lat) > LAT_LNG_EPSILON) return false;
        if (Math.abs(left.lng - right.lng) > LAT_LNG_EPSILON) return false;

        if (left.name != right.name){
            if ((left.name == null) || (right.name == null)) return false;
            return left.name.equals(right.name);
        }

        return true;
    }

    public static boolean equals(PlacePoint left, PlacePoint right){
        if (left == right) return true;
        if ((left == null) || (right == null))  return false;

        // doubleToLongBits is used to keep this consistent with hashCode: NaN equals NaN, while
        // 0.0 and -0.0 differ.
        if (Double.doubleToLongBits(left.lat) != Double.doubleToLongBits(right.lat)) return false;
        if (Double.doubleToLongBits(left.lng) != Double.doubleToLongBits(right.lng)) return false;

        if (left.name != right.name){
            if ((left.name == null) || (right.name == null)) return false;
            return left.name.equals(right.name);
        }

        return true;
    }

    /**
     * Only primaryCode is compared, so two non-null points whose codes are both null count as a
     * match, whatever their positions.
     */
    public static boolean sameOrPrimaryCodesMatch(PlacePoint left, PlacePoint right){
        if (left == right) return true;    // equal is true
        if ((left == null) || (right == null))  return false; // any one null is false

        if (left.primaryCode != right.primaryCode){
            // primary codes differ, check inside
            if ((left.primaryCode == null) || (right.primaryCode == null)) return false;
            return left.primaryCode.equals(right.primaryCode);
        }

        return true;
    }

    public boolean isHome(){
        return HOME_PRIMARY_CODE.equals(primaryCode);
    }

    public boolean isHomeUnset() {
        // The home entry counts as unset when it has the home code but no locality name.
        return isHome() && TextUtils.isEmpty(localityName);
    }

    public boolean hasValidResourceStatus() {
        // Both checks must pass: the status text is non-empty, and ResourceStatusMapper judges the
        // timestamp recent.
        return !TextUtils.isEmpty(resourceStatus) && ResourceStatusMapper.isRecent(resourceStatusTimestamp);
    }

	public GridCell getGeoPoint(){
		// The coordinates are scaled to millionths of a degree, and the cast truncates toward
		// zero. For example, 51.5074567 becomes 51507456.
		int latE6 = (int) (this.lat * 1E6);
		int lngE6 = (int) (this.lng * 1E6);
		
		return new GridCell(latE6, lngE6);
	}
	
	public Location getLocation(){
		Location location = new Location("");
		
		location.setLatitude(this.lat);
		location.setLongitude(this.lng);
		
		return location;	
	}

    public String getName() {
        return this.name;
    }

    public String getNickname() { return this.nickname; }

    public String getNicknameOrName() {
        if (!TextUtils.isEmpty(this.nickname)) {
            return this.nickname;
        }

        return this.name;
    }

    public String getRouteNamesString()
    {
        // noop
        return null;
    }

    public String getNicknameOrNameWithInfo() {

        return getNicknameOrName();
    }

    public Integer getBearing() { return null; }

    public String getIndicator()
    {
        // noop
        return null;
    }

    public String getDirectionName()
    {
        // noop
        return null;
    }

    public String getSubtitle()
    {
        String name;

        // The locality is shown only when the name does not already contain it. For example, the
        // name "Station Road, Kingston" with the locality "Kingston" gives "".
        if (!TextUtils.isEmpty(localityName) && (TextUtils.isEmpty(this.name) || !this.name.contains(localityName))) {
            name = localityName;
        } else {
            name = "";
        }

        return name;
    }

    public String getPrimaryCodeWithoutPrefix() {
        String crs = "";

        if (!TextUtils.isEmpty(this.primaryCode)) {
            // without ':' indexOf returns -1, so the whole value is kept
            try {
                // For example, "ABC:XYZ" gives "XYZ". Only the text after the first colon is kept.
                crs = primaryCode.substring(primaryCode.indexOf(":") + 1);
            } catch (IndexOutOfBoundsException exc) {
                crs = primaryCode;
            }
        }

        return crs;
    }

    public boolean isUnlocked() {
        return mUnlocked;
    }

    public void setUnlocked(boolean unlocked) {
        mUnlocked = unlocked;
    }

    public LatLng getLatLng() {
        return new LatLng(lat, lng);
    }

    // visual formatting stuff
    public int getDisplayColor(Context context) {
        int result = 0;

        // Home takes priority over placePointType. A null type leaves the colour at 0.
        if (isHome()) {
            result = VehicleTypes.Walk.getColor(context);
        } else if (placePointType != null) {
            result = placePointType.getDisplayColor(context);
        }
        return result;
    }

    public Drawable getIcon(Context context) {
        // Priority order: the home icon, then the favourite pin, then the type's icon, then the
        // generic place drawable when the type is null.
        if (isHome()) {
            return context.getResources().getDrawable(R.drawable.ic_home_white_36dp);
        } else if (isUserDefinedFavorite) {
            return context.getResources().getDrawable(R.drawable.ic_pin_drop_white_36dp);
        } else {
            if (placePointType != null){
                return placePointType.getIcon(context);
            }
            else{
                return context.getResources().getDrawable(R.drawable.pp_place);
            }
        }
    }

    public Bitmap getBitmap(Context context)
    {
        if (placePointType != null){
            return placePointType.getBitmap(context);
        }
        else{
            return null;
        }
    }

	@Override
	public String toString() {
        // Each call asks the UserLocationTracker singleton for a distance string.
        String dist = UserLocationTracker.getInstance().distanceText(this.getLocation(), UserLocationTracker.LocationSource.MapLocation);
		return "PlacePoint [name=" + name + ", localityName=" + localityName + ", dist:" + dist + "]";
	}

	@Override
	public int hashCode() {
		// Uses the same fields as the static equals: the exact bits of lat and lng, plus name.
		// Points that only pass nearlyEquals can therefore hash differently.
		final int prime = 31;
		int result = 1;
		
		long temp;
		temp = Double.doubleToLongBits(lat);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(lng);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		
		return result;
	}


	@Override
	public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) result = true;
        else if ((obj != null) && (getClass() == obj.getClass())) {
            result = equals(this, (PlacePoint) obj);
        }

		return result;
	}
	
	// -------- PARCELABLE --------------
	public static final Parcelable.Creator<PlacePoint> CREATOR = new Parcelable.Creator<PlacePoint>() {
	    public PlacePoint createFromParcel(Parcel in) {
            // Reads back the single JSON string that writeToParcel wrote. The subClassType field
            // picks the class to build.
            return getPolymorphicGson().fromJson(in.readString(), PlacePoint.class);
	    }
	
	    public PlacePoint[] newArray(int size) {
	        return new PlacePoint[size];
	    }
	};
	
	@Override
	public int describeContents() {
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole object as one JSON string. Transient fields are left out.
        dest.writeString(getPolymorphicGson().toJson(this));
	}
}
