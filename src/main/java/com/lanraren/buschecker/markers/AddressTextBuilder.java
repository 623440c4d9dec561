/*
 * Joins non-empty strings into a StringBuilder and puts the joiner only between pieces, so null or
 * empty strings add nothing.
 */
package com.lanraren.buschecker.markers;

import android.text.TextUtils;

public class AddressTextBuilder {
    public static void appendIfNotEmpty(StringBuilder sb, String string, String joiner) {
        if(TextUtils.isEmpty(string)==false) {
            if(sb.length() > 0) {
                sb.append(joiner);
            }
            sb.append(string);
        }
    }
}
