/*
 * Pairs an id with message text, both starting as empty strings rather than null.
 */
package com.lanraren.buschecker.datamodel;

public class FAServiceMessage {

    public String id = "";
    public String message = "";

    public FAServiceMessage() {

    }

}
