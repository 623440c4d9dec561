/*
 * Lists the kinds of place. Each kind has an int value that also serves as its Gson name, so JSON
 * holds a numeric string such as "103". Labels, drawables and bitmaps are found at runtime by
 * looking up resource names in the app package. When no resource matches, the fallback is used:
 * the raw name text for labels and null for images. fromValue maps a number back to a kind and
 * falls back to LatLng, while getDisplayColor picks a VehicleTypes colour.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public enum PlacePointTypes {

    @SerializedName("0")
    Place(0),
    @SerializedName("1")
    Road(1),
    @SerializedName("2")
    StopPoint(2),
    @SerializedName("3")
    Postcode(3),
    @SerializedName("4")
    LatLng(4),
    @SerializedName("5")
    Locality(5),
    @SerializedName("6")
    POI(6),
    /**
     * Transit stops take the values 100 to 108, and the other kinds take 111 and 112. No values
     * are used between 7 and 99, or 109 and 110.
     */
    @SerializedName("100")
    TransitStopTram(100),
    @SerializedName("101")
    TransitStopSubway(101),
    @SerializedName("102")
    TransitStopRail(102),
    @SerializedName("103")
    TransitStopBus(103),
    @SerializedName("104")
    TransitStopFerry(104),
    @SerializedName("105")
    TransitStopCableCar(105),
    @SerializedName("106")
    TransitStopGondola(106),
    @SerializedName("107")
    TransitStopFunicular(107),
    @SerializedName("108")
    TransitStopAir(108),

    @SerializedName("111")
    CycleHireDock(111),
    @SerializedName("112")
    CarParkingSpace(112);

    /**
     * fromValue matches against this value, and each one equals the constant's SerializedName.
     */
    private final int value;

    private PlacePointTypes(int value) {
        this.value = value;
    }

    /**
     * Scans every constant. Values are unique, so at most one can match. Any unknown number, such
     * as 50, gives LatLng.
     */
    public static PlacePointTypes fromValue(int val){
        PlacePointTypes result = PlacePointTypes.LatLng;

        for (PlacePointTypes v : PlacePointTypes.values()){
            if (v.value == val){
                result = v;
            }
        }

        return result;
    }

    public int getValue(){
        return this.value;
    }

    public String getLabel(Context context){
        return getLabel(context, false);
    }

    public String getLabel(Context context, boolean plural)
    {
        // The resource key is the constant name, with "s" added when plural. For example, Road
        // becomes "Roads".
        String text = this.name() + (plural ? "s" : "");

        Resources res = context.getResources();
        // getIdentifier returns 0 when no string resource has that name, and in that case the key
        // itself is returned.
        int appropriateStringId = res.getIdentifier(text, "string", context.getPackageName());
        if (appropriateStringId != 0) {
            text = res.getString(appropriateStringId);
        }

        return text;
    }

    public Drawable getIcon(Context context) {
        Resources res = context.getResources();
        Drawable image = null;

        // Null when no drawable matches getImageName.
        int resID = getResourceIdentifier(context);
        if (resID != 0) {
            image = res.getDrawable(resID);
        }

        return image;
    }

    public Bitmap getBitmap(Context context) {
        Bitmap image = null;

        int resID = getResourceIdentifier(context);
        if (resID != 0) {
            // Decodes a new Bitmap on every call; the result is not cached.
            image = BitmapFactory.decodeResource(context.getResources(), resID);
        }

        return image;
    }

    public int getResourceIdentifier(Context context) {
        Resources res = context.getResources();
        // Returns 0 when the app package has no drawable with the name from getImageName.
        return res.getIdentifier(getImageName(), "drawable", context.getPackageName());
    }

    public String getImageName() {
        String suffix;

        // Place, StopPoint and CarParkingSpace have no case of their own, so they fall through to
        // "pp_place".
        switch (this) {
            case Road:
                suffix = "pp_road";
                break;
            case Postcode:
                suffix = "pp_postcode";
                break;
            case LatLng:
                suffix = "pp_latlng";
                break;
            case Locality:
                suffix = "pp_locality";
                break;
            case POI:
                suffix = "pp_poi";
                break;

            case TransitStopTram:
                suffix = "pp_tram";
                break;
            case TransitStopSubway:
                suffix = "pp_subway";
                break;
            case TransitStopRail:
                suffix = "pp_rail";
                break;
            case TransitStopBus:
                suffix = "pp_bus";
                break;
            case TransitStopFerry:
                suffix = "pp_ferry";
                break;
            case TransitStopCableCar:
                suffix = "pp_cablecar";
                break;
            case TransitStopGondola:
                suffix = "pp_gondola";
                break;
            case TransitStopFunicular:
                suffix = "pp_funicular";
                break;
            case TransitStopAir:
                suffix = "pp_air";
                break;

            case CycleHireDock:
                suffix = "pp_cyclehire";
                break;

            default:
                suffix = "pp_place";
                break;
        }

        return suffix;
    }

    public int getDisplayColor(Context context)
    {
        int result;

        // Place, Road, Postcode, LatLng, Locality and POI use the Walk colour. StopPoint shares
        // the Bus colour.
        switch (this){
            case TransitStopTram:
                result = VehicleTypes.Tram.getColor(context);
                break;
            case TransitStopSubway:
                result = VehicleTypes.Subway.getColor(context);
                break;
            case TransitStopRail:
                result = VehicleTypes.Train.getColor(context);
                break;
            case TransitStopBus:
                result = VehicleTypes.Bus.getColor(context);
                break;
            case TransitStopFerry:
                result = VehicleTypes.Ferry.getColor(context);
                break;
            case TransitStopCableCar:
                result = VehicleTypes.CableCar.getColor(context);
                break;
            case TransitStopGondola:
                result = VehicleTypes.Gondola.getColor(context);
                break;
            case TransitStopFunicular:
                result = VehicleTypes.Funicular.getColor(context);
                break;
            case TransitStopAir:
                result = VehicleTypes.Plane.getColor(context);
                break;
            case CycleHireDock:
                result = VehicleTypes.CycleHired.getColor(context);
                break;
            case StopPoint:
                result = VehicleTypes.Bus.getColor(context);
                break;
            case CarParkingSpace:
                result = VehicleTypes.Car.getColor(context);
                break;

            default:
                result = VehicleTypes.Walk.getColor(context);
                break;
        }

        return result;
    }
}
