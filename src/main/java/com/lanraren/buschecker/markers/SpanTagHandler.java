/*
 * An Html.TagHandler that turns the colors in a span tag's inline style into background and text
 * color spans. When a span opens, it reads the tag's attributes from the XMLReader by reflection,
 * pushes the style onto a stack, and marks the position with an empty placeholder span. When a
 * span closes, it finds the latest placeholder, removes it, pops the matching style, and applies
 * each color it can parse from the mark to the end of the output so far.
 */
package com.lanraren.buschecker.markers;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.XMLReader;

// Custom tag handler to render <span style="background-color: #000000; "></span> and <span style=" color:#000000; "></span>

public class SpanTagHandler implements Html.TagHandler {

    final private static String TAG = SpanTagHandler.class.getSimpleName();

    /**
     * Holds the attributes of the most recently opened span; its style is kept per open span in
     * openStyles, so nested spans keep their own attributes.
     */
    final HashMap<String, String> attributes = new HashMap<String, String>();

    /**
     * A stack with one entry per open span, in the order they opened. An entry is null when its
     * span had no style attribute, and popping that entry skips styling.
     */
    private final ArrayList<String> openStyles = new ArrayList<String>();

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output, final XMLReader xmlReader) {

        if (tag.equalsIgnoreCase("span")) {

            if (opening) {
                attributes.clear();
                collectAttributes(xmlReader);
                openStyles.add(attributes.get("style"));
                // This empty SPAN_MARK_MARK span only records where the span started. findSpan
                // finds it by that flag, and it is removed when the tag closes, so its cyan color
                // is never shown.
                output.setSpan(new BackgroundColorSpan(Color.CYAN), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {

                if (DebugFlags.enabled) Log.d(TAG, "End of span tag encountered");

                BackgroundColorSpan bcs = (BackgroundColorSpan) findSpan(output, BackgroundColorSpan.class);

                int where = output.getSpanStart(bcs);
                output.removeSpan(bcs);

                // An empty stack gives null, so the span closes with no styling.
                String style = openStyles.isEmpty() ? null : openStyles.remove(openStyles.size() - 1);

                if (!TextUtils.isEmpty(style)) {
                    // For example, "background-color: #FF0000; color: #00FF00; " splits into
                    // "background-color: #FF0000", " color: #00FF00" and " ". The first gives a
                    // background span, the second a text color span, and the blank part matches
                    // neither.
                    String[] styles = style.split(";");

                    for (String s : styles) {
                        // The background case must be tested first, because "background-color: "
                        // also contains "color: " and would otherwise be applied as a text color.
                        // Both tests need exactly one space after the colon.
                        if (s.contains("background-color: ")) {
                            String backgroundColor = s.replace("background-color: ", "").trim();
                            try {
                                int bc = Color.parseColor(backgroundColor);
                                output.setSpan(new BackgroundColorSpan(bc), where, output.length(), 0);
                            } catch (IllegalArgumentException e) {
                                if (DebugFlags.enabled) Log.e(TAG, "Failed to parse background-color: " + backgroundColor);
                            }
                        } else if (s.contains("color: ")) {
                            String textColor = s.replace("color: ", "").trim();
                            try {
                                int fc = Color.parseColor(textColor);
                                output.setSpan(new ForegroundColorSpan(fc), where, output.length(), 0);
                            } catch (IllegalArgumentException e) {
                                if (DebugFlags.enabled) Log.e(TAG, "Failed to parse color: " + textColor);
                            }
                        }
                    }
                }

                attributes.clear();
            }
        }
    }


    /**
     * Goes backwards through getSpans' order and returns the last span whose flags are exactly
     * SPAN_MARK_MARK, which belongs to the innermost span still open. Returns null when there is
     * none.
     */
    private Object findSpan(Editable output, Class kind) {
        Object obj = null;

        Object[] spans = output.getSpans(0, output.length(), kind);

        if (0 == spans.length)
            return obj;

        for (int i = spans.length; i > 0; i--) {
            if (output.getSpanFlags(spans[i - 1]) == Spanned.SPAN_MARK_MARK) {
                obj = spans[i - 1];
                break;
            }
        }

        return obj;
    }


    /**
     * Reads private fields by reflection: the reader's theNewElement, that element's theAtts, and
     * that object's data array and length. data holds five strings per attribute, with index 1
     * taken as the name and index 4 as the value, so a second attribute uses data[6] and data[9].
     * If any field is missing, the error is logged and attributes may be left empty or partly
     * filled.
     */
    private void collectAttributes(final XMLReader xmlReader) {
        try {
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; i++) {
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
            if (DebugFlags.enabled) Log.e(TAG, "Failed to gather attributes: " + e);
        }
    }
}
