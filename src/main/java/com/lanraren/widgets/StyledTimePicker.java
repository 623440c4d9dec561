/*
 * Recolours the selection dividers of the hour, minute and AM/PM NumberPickers inside the platform
 * TimePicker using reflection. It gets each child view's id from the internal id class, finds the
 * view, and then writes the private mSelectionDivider field of NumberPicker with a drawable loaded
 * from the theme's primary colour resource. Most failures are printed and skipped; only a missing
 * internal id class stops the constructor early.
 */
package com.lanraren.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.lanraren.app.R;

import java.lang.reflect.Field;

public class StyledTimePicker extends TimePicker {

	@SuppressWarnings("deprecation")
	public StyledTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Used for getting TimePicker IDs
		Class<?> internalClass = null;
		try {
			// The platform's internal R$id class holds the ids of the views that TimePicker
			// inflates for itself.
			internalClass = Class.forName("com.android.internal.R$id");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// Accessing the hour picker
		Field hour = null;
		try {
			hour= internalClass.getField( "hour");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		NumberPicker hourPicker = null;
		try {
			// The id fields are static, so getInt takes null instead of an instance.
			hourPicker = (NumberPicker) this.findViewById(hour.getInt(null));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Accessing the minute picker
		Field minute= null;
		try {
			minute = internalClass.getField( "minute");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		NumberPicker minutePicker = null;

		try {
			minutePicker = (NumberPicker) this.findViewById(minute.getInt(null));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Accessing the am/pm picker
		Field amPm = null;
		try {
			amPm = internalClass.getField( "amPm");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		NumberPicker amPmPicker = null;

		try {
			amPmPicker = (NumberPicker) this.findViewById(amPm.getInt(null));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		Class<?> numberPickerClass = null;
		try {
			numberPickerClass = Class.forName("android.widget.NumberPicker");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		Field selectionDivider = null;
		try {
			// getDeclaredField is used because mSelectionDivider is a private field declared on
			// NumberPicker itself.
			selectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		try {
			// The field is private, so access checks must be turned off before set can write to
			// it.
			selectionDivider.setAccessible(true);
			// Each picker that was found gets its own drawable from the colour resource; a picker
			// whose id lookup failed is left as it was.
			if (hourPicker != null) selectionDivider.set(hourPicker, this.getResources().getDrawable(R.color.theme_primary_color));
			if (minutePicker != null) selectionDivider.set(minutePicker, this.getResources().getDrawable(R.color.theme_primary_color));
			if (amPmPicker != null) selectionDivider.set(amPmPicker, this.getResources().getDrawable(R.color.theme_primary_color));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
}
