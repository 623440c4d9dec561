package com.lanraren.android.common.util;

import java.security.SecureRandom;
import java.util.Locale;

public final class TextFormatter {
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    private TextFormatter() {
    }

    /**
     * Text ready to show: null gives "", anything else is trimmed, so formatting twice changes
     * nothing.
     */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * The text between the prefix and the suffix, e.g. "(Title)".
     */
    public static String wrap(String text, String prefix, String suffix) {
        return prefix + text + suffix;
    }

    /**
     * Letters and digits drawn from a SecureRandom.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }

    /**
     * The value of an Accept-Language header for the device's language, e.g. "en-GB".
     */
    public static String getAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }
}
