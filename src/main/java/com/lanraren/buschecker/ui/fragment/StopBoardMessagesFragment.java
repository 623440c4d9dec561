/*
 * Shows the messages posted on one stop board. The board id comes from the fragment arguments
 * under "stop_board_id", and the board is loaded synchronously from the app's data source when the
 * view is built. If the board exists and has messages, the activity title is set to a message
 * count and the list is filled. Otherwise the list stays empty and the title is left unchanged.
 */
package com.lanraren.buschecker.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.ui.adapter.StopBoardMessageAdapter;
import com.lanraren.ui.FragmentBase;

public class StopBoardMessagesFragment extends FragmentBase {
    private String stopBoardId;

    static private StopBoard loadStopBoard(String stopBoardId) {
        return MyApplication.instance.getDataSource().getStopBoard(stopBoardId);
    }

    /**
     * Exactly one message gets the singular string; every other count, zero included, is formatted
     * into the plural template, so 3 becomes the template filled with 3.
     */
    static public String messageCountText(Context context, int messageCount) {
        if (1 == messageCount) {
            return context.getResources().getString(R.string.single_message_cap);
        }

        return context.getResources().getString(R.string.messages_template_cap, messageCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stop_board_messages_fragment, container, false);

        ListView messagesList = (ListView)view.findViewById(R.id.messagesListView);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the field keeps whatever value it already had, which may be null.
            stopBoardId = args.getString("stop_board_id");
        }

        StopBoard stopBoard = loadStopBoard(stopBoardId);

        // A missing board or one without messages leaves the list with no adapter and the title
        // untouched.
        if (stopBoard != null && stopBoard.hasMessages()) {
            getActivity().setTitle(messageCountText(getActivity(), stopBoard.messages.size()));

            StopBoardMessageAdapter adapter = new StopBoardMessageAdapter(getActivity(), stopBoard.messages);
            messagesList.setAdapter(adapter);
        }

        return view;
    }
}
