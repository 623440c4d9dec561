/*
 * Converts a v2 StopBoardResponse into the older RealtimeInfo shape. convertToRTI picks the last
 * stop board and hands it to the package-private helpers. Its rows become TransitArrival objects
 * and its messages become ServiceMessage objects. Board flags and response-wide auto-refresh
 * settings fill the TransitArrivals wrapper. Each helper builds a fresh list, so no state is kept
 * between calls.
 */
package com.lanraren.buschecker.providers.fat;

import android.text.TextUtils;

import com.lanraren.buschecker.datamodel.BaseMessage;
import com.lanraren.buschecker.datamodel.RealtimeInfo;
import com.lanraren.buschecker.datamodel.ServiceMessage;
import com.lanraren.buschecker.datamodel.TransitArrival;
import com.lanraren.buschecker.datamodel.TransitArrivals;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardMessage;
import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.StopBoardRow;

import java.util.ArrayList;

public class FATStopBoardLegacyConverter {

    /**
     * Returns null when stopBoards is null or empty, so callers must check the result before using
     * it.
     */
    public RealtimeInfo convertToRTI(StopBoardResponse response) {
        // Convert new data structure to legacy TransitArrivals format

        RealtimeInfo rti = null;
        String sourceName = response.sourceName;

        if (response.stopBoards != null && response.stopBoards.size() >= 1) {

            // There may be multiple stopBoards; only the last one is used.

            StopBoard stopBoard = response.stopBoards.get(response.stopBoards.size()-1);

            ArrayList<TransitArrival> arrivals = getArrivalsForBoard(stopBoard);

            // Conversion hack
            TransitArrivals ta = new TransitArrivals(arrivals, stopBoard.interstitialPermitted, response.enableAutoRefresh, response.getAutoRefreshDuration(), stopBoard.noDataLabel, stopBoard.headerLabel);

            // stopBoard.messages must be non-null, because the helper iterates it without a null
            // check.
            ArrayList<BaseMessage> messages = getMessagesForStopBoardMessages(stopBoard.messages);

            rti = new RealtimeInfo(sourceName,ta,messages);
        }

        return rti;
    }


    ArrayList<TransitArrival> getArrivalsForBoard(StopBoard stopBoard) {
        ArrayList<TransitArrival> arrivals = new ArrayList<>();

        if (stopBoard.rows != null) {

            // The counter keeps each row's position in the server list, and that position becomes
            // serverSortOrder: the first row gets 0, the second gets 1, and so on.
            int i = 0;

            for (StopBoardRow row : stopBoard.rows) {

                // Convert new data structure to legacy TransitArrival
                TransitArrival arrival = getArrivalForStopBoardRow(row, i++);

                if (arrival != null) {
                    arrivals.add(arrival);
                }
            }
        }

        return arrivals;
    }



    TransitArrival getArrivalForStopBoardRow(StopBoardRow row, int serverOrder) {
        TransitArrival arrival = new TransitArrival();

        arrival.lineName = row.idLabel;
        arrival.destination = row.mainLabel;

        // The time text is the major label alone when the minor label is null or empty. Otherwise
        // the two labels are joined with no separator, so major "5" and minor "min" give "5min".
        arrival.hardCodedDisplayText = (TextUtils.isEmpty(row.timeMinorLabel)) ? row.timeMajorLabel :  row.timeMajorLabel + row.timeMinorLabel;
        arrival.accessibilityDescription = row.accessibilityDescription;
        arrival.vehicleID = row.vehicleRegistrationText;
        arrival.serverSortOrder = serverOrder;
        arrival.isRTI = row.isrti;

        return arrival;
    }

    ArrayList<BaseMessage> getMessagesForStopBoardMessages(ArrayList<StopBoardMessage> messages) {
        ArrayList<BaseMessage> serviceMessages = new ArrayList<>();

        for (StopBoardMessage sbMessage : messages) {

            ServiceMessage serviceMessage = getServiceMessageForStopBoardMessage(sbMessage);

            if (serviceMessage != null) {
                serviceMessages.add(serviceMessage);
            }
        }

        return serviceMessages;
    }

    /**
     * The message is built from severity and main text alone.
     */
    ServiceMessage getServiceMessageForStopBoardMessage(StopBoardMessage message) {
        ServiceMessage serviceMessage = new ServiceMessage(message.severity,message.mainText);

        return serviceMessage;

    }


}
