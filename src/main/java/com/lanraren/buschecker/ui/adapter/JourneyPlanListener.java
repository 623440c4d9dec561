/*
 * Receives JourneyPlanAdapter's row taps: a star tap with the row view and summary, or a delete
 * tap with the summary.
 */
package com.lanraren.buschecker.ui.adapter;

import android.view.View;

import com.lanraren.buschecker.datamodel.v2.internal.JourneyPlanSummary;

public interface JourneyPlanListener {
    void onFavouriteClicked(JourneyPlanAdapter journeyPlanAdapter, View view, JourneyPlanSummary summary);
    void onDeleteClicked(JourneyPlanAdapter journeyPlanAdapter, JourneyPlanSummary summary);
}
