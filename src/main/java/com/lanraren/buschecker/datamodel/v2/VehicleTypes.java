/*
 * Lists travel modes, each with a fixed API number that Gson reads and writes through
 * @SerializedName instead of the ordinal or name. The display helpers find drawables, strings and
 * colours at run time by building resource names from name(). Renaming a constant therefore
 * changes what is looked up but not the serialized number. When a resource is missing,
 * getIdentifier yields 0, which each helper turns into null or the raw name.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.lanraren.common.R;
import com.google.gson.annotations.SerializedName;

//Serialized by the API value rather than the ordinal value of the type

//Note the name() used indirectly for label and icon names 
public enum VehicleTypes {
	@SerializedName("0") Tram(0),
	@SerializedName("1") Subway(1),
	@SerializedName("2") Train(2),
	@SerializedName("3") Bus(3),

	@SerializedName("4") Ferry(4),
	@SerializedName("5") CableCar(5),
	@SerializedName("6") Gondola(6),
	@SerializedName("7") Funicular(7),
	@SerializedName("8") Plane(8),

	@SerializedName("9") Walk(9),
	@SerializedName("10") CycleOwned(10),
	@SerializedName("11") CycleHired(11),
	@SerializedName("12") Car(12),
	@SerializedName("13") Coach(13),
	@SerializedName("14") EV(14),
	
	/**
	 * The fallback that fromValue returns for unknown numbers.
	 */
	@SerializedName("9999") Unset(9999);
	
	private final int value;
	
	private VehicleTypes(int value) {
		this.value = value;
	}
	
	public int getValue() { return value; }
	
	
	/**
	 * Linear search over the constants: fromValue(3) gives Bus, and fromValue(42) gives Unset.
	 */
	public static VehicleTypes fromValue(int value) {
		VehicleTypes result = Unset;
		for (VehicleTypes vehicleType : VehicleTypes.values()) {
			if(vehicleType.value == value) {
				result = vehicleType;
				break;
			}
		}
		return result;
	}
	
	
    
    /*
     * Display helpers
     */

    public Drawable getSmallIcon(Context context) {
    	return getIcon(context, false);
    }
    public Drawable getLargeIcon(Context context) {
    	return getIcon(context, true);
    }
    public Drawable getIcon(Context context, boolean large) {
        int resourceId = getIconResourceId(context, large);
        return resourceId != 0 ? context.getResources().getDrawable(resourceId) : null;
    }
    public Bitmap getBitmap(Context context, boolean large) {
        int resourceId = getIconResourceId(context, large);
        return resourceId != 0 ? BitmapFactory.decodeResource(context.getResources(), resourceId) : null;
    }
    
    private int getIconResourceId(Context context, boolean large) {
    	int resourceId;
    	// A null context gives 0, so getIcon and getBitmap return null.
    	if(context == null) {
    		resourceId = 0;
    	}
    	else if(this == VehicleTypes.Unset) {
    		resourceId = R.drawable.ic_action_traffic;
    	}
    	else {
    		// For example, CableCar with large gives "icon_travelby_cablecar_large"; when no such
    		// drawable exists, the id is 0.
    		String resourceName = "icon_travelby_" + this.name().toLowerCase() + (large ? "_large" : "_small");
    		resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
        }
    	return resourceId;
    }
    
    
    //Note the name() used indirectly for label and icon names
    public String getLabel(Context context) {
    	final String resourceName = this.name();
    	final Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(resourceName, "string", context.getPackageName());
        
        // Falls back to the constant name itself, such as "CableCar", when no string resource has
        // that name.
        return resourceId != 0 ? resources.getString(resourceId) : resourceName;
    }

    public String getLabelForContainingStop(Context context, boolean plural) {
    	// For example, Bus gives "Bus_Stops" when plural and "Bus_Stop" otherwise, with the same
    	// name fallback.
    	final String resourceName = this.name() + (plural ? "_Stops" : "_Stop");
    	final Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(resourceName, "string", context.getPackageName());
        
        return resourceId != 0 ? resources.getString(resourceId) : resourceName;
    }


    /**
     * Returns null when there is no colour resource named exactly after the constant, such as
     * "Tram".
     */
    public Integer getColor(Context context) {
    	Integer color = null;
    	final Resources resources = context.getResources();
        int resourceId = resources.getIdentifier(this.name(), "color", context.getPackageName());
        
        if(resourceId != 0) {
        	color = resources.getColor(resourceId);
        }
        return color;
    }
	
}
