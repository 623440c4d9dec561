/*
 * One place from a place search: its transport mode, type and code, name and locality, icon URL
 * and latitude/longitude location. Gson converts stopMode using the SerializedName on each
 * constant.
 */
package com.lanraren.buschecker.datamodel.v3;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * represents one result from a Place Search query
 */
public class PlaceSearchResult implements Serializable {
    /**
     * For every constant the SerializedName equals the constructor string, so getValue gives the
     * exact JSON text. Gson deserializes a mode string it doesn't recognise to null.
     */
    public enum StopMode {
        @SerializedName("Tram")
        TRAM("Tram"),

        @SerializedName("Subway")
        SUBWAY("Subway"),

        @SerializedName("Rail")
        RAIL("Rail"),

        @SerializedName("Bus")
        BUS("Bus"),

        @SerializedName("Ferry")
        FERRY("Ferry"),

        @SerializedName("CableCar")
        CABLECAR("CableCar"),

        @SerializedName("Gondola")
        GONDOLA("Gondola"),

        @SerializedName("Funicular")
        FUNICULAR("Funicular"),

        @SerializedName("Air")
        AIR("Air"),

        @SerializedName("Walking")
        WALKING("Walking"),

        @SerializedName("CycleOwned")
        CYCLE_OWNED("CycleOwned"),

        @SerializedName("CycleHired")
        CYCLE_HIRED("CycleHired"),

        @SerializedName("Car")
        CAR("Car"),

        @SerializedName("Coach")
        COACH("Coach"),

        @SerializedName("ElectricVehicle")
        ELECTRIC_VEHICLE("ElectricVehicle"),

        @SerializedName("Multiple")
        MULTIPLE("Multiple"),

        /**
         * UNSET is an ordinary value sent as "Unset". If stopMode is absent from the JSON, the
         * field stays null instead.
         */
        @SerializedName("Unset")
        UNSET("Unset");

        private final String value;

        public String getValue() {
            return value;
        }

        private StopMode(String v) {
            value = v;
        }
    }

    public StopMode stopMode;
    public String placePointType ;
    public String primaryCode ;
    public String name ;
    public String locality ;
    public String iconUrl;
    public GeoLocation location ;

}
