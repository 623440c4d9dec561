/*
 * Pairs a stop with its scheduled call on a trip and turns them into display text; the transient
 * fields are per-display state that serialization skips.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.common.R;

public class TransitStopScheduledCall {

	public TransitStop stop;
	public TransitScheduledCall scheduledCall;
	
	transient public boolean isDepartureStop;
	transient public Integer relativeTimeSeconds;
	transient public float stopProgress;
	
	public String getDisplayTimeFormatted(Context context) {
		String text = "";
		// The departure-stop label wins, then the relative offset, then the scheduled departure
		// time, then the arrival time, and "" when none applies.
		if(isDepartureStop) {
			text = MyApplication.instance.getString(R.string.departure_stop);
		}
		else if(relativeTimeSeconds != null) {
			text = TimeHelper.formatUtcOffset(relativeTimeSeconds);
		}
		else if(scheduledCall != null) {
			if(scheduledCall.scheduledDepartureTime != null) {
				text = TimeHelper.formatTime(scheduledCall.scheduledDepartureTime, context);
			}
			else if(scheduledCall.scheduledArrivalTime != null) {
				text = TimeHelper.formatTime(scheduledCall.scheduledArrivalTime, context);
			}
		}
		
		return text;
	}
	
}
