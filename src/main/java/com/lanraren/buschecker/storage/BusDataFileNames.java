/*
 * Builds the per-agency bus data database file name; agency "metro" gives "busdata-metro.db".
 */
package com.lanraren.buschecker.storage;

public class BusDataFileNames {

    public static String busDataDbName(String agency) {
        return "busdata-" + agency + ".db";
    }

}
