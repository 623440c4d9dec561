package com.lanraren.buschecker.datamodel.v3;

import com.google.a.a.c;

import java.io.Serializable;

/**
 * Represents a way of contacting an Agency.
 */
public class AgencyPresence implements Serializable {

    public enum PresenceNature {
        @c(a="CustomerServices") CUSTOMER_SERVICES("CustomerServices");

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
         * The serialized names here must stay in step with the strings the service sends; an
         * unknown name will not map to any constant.
         */
        @c(a="Telephone") TELEPHONE("Telephone"),
        @c(a="WebPage") WEBPAGE("WebPage"),
        @c(a="Twitter") TWITTER("Twitter"),
        @c(a="Email") EMAIL("Email"),
        @c(a="Facebook") FACEBOOK("Facebook");

        private final String value;

        public String getValue() {
            return value;
        }

        private PresenceKind(String v) {
            value = v;
        }
    }

    public PresenceKind kind;

    /**
     * Interpreted according to kind, for example a phone number or a page address.
     */
    public String value ;

    public String modifier ;
}
