package com.lanraren.buschecker.datamodel.v3;

import com.google.a.a.c;

import java.io.Serializable;

/**
 * represents one result from a Place Search query
 */
public class PlaceSearchResult implements Serializable {
    public enum StopMode {
        /**
         * Each serialized name must match the string passed to the constructor, so that getValue
         * and the wire name agree.
         */
        @c(a="Tram")
        TRAM("Tram"),

        @c(a="Subway")
        SUBWAY("Subway"),

        @c(a="Rail")
        RAIL("Rail"),

        @c(a="Bus")
        BUS("Bus"),

        @c(a="Ferry")
        FERRY("Ferry"),

        @c(a="CableCar")
        CABLECAR("CableCar"),

        @c(a="Gondola")
        GONDOLA("Gondola"),

        @c(a="Funicular")
        FUNICULAR("Funicular"),

        @c(a="Air")
        AIR("Air"),

        @c(a="Walking")
        WALKING("Walking"),

        @c(a="CycleOwned")
        CYCLE_OWNED("CycleOwned"),

        @c(a="CycleHired")
        CYCLE_HIRED("CycleHired"),

        @c(a="Car")
        CAR("Car"),

        @c(a="Coach")
        COACH("Coach"),

        @c(a="ElectricVehicle")
        ELECTRIC_VEHICLE("ElectricVehicle"),

        @c(a="Multiple")
        MULTIPLE("Multiple"),

        /**
         * Explicit placeholder for a mode that has not been set, which is different from a null
         * stopMode.
         */
        @c(a="Unset")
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
