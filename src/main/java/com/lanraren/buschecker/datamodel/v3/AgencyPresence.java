/*
 * Describes one contact channel of an agency: its purpose (nature), its medium (kind), the contact
 * value and a modifier. Gson maps both enums to and from their JSON text through SerializedName.
 */
package com.lanraren.buschecker.datamodel.v3;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Represents a way of contacting an Agency.
 */
public class AgencyPresence implements Serializable {

    public enum PresenceNature {
        /**
         * The SerializedName text matches the constructor string, so getValue returns exactly what
         * Gson reads and writes.
         */
        @SerializedName("CustomerServices") CUSTOMER_SERVICES("CustomerServices");

        private final String value;

        public String getValue() {
            return value;
        }

        private PresenceNature(String v) {
            value = v;
        }
    }

    public PresenceNature nature;

    public enum PresenceKind {
        /**
         * An unknown kind string in the JSON is deserialized by Gson to null, not to any of these
         * constants.
         */
        @SerializedName("Telephone") TELEPHONE("Telephone"),
        @SerializedName("WebPage") WEBPAGE("WebPage"),
        @SerializedName("Twitter") TWITTER("Twitter"),
        @SerializedName("Email") EMAIL("Email"),
        @SerializedName("Facebook") FACEBOOK("Facebook");

        private final String value;

        public String getValue() {
            return value;
        }

        private PresenceKind(String v) {
            value = v;
        }
    }

    public PresenceKind kind;

    public String value ;

    public String modifier ;
}
