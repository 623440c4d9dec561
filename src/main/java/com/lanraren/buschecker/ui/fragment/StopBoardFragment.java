/*
 * Shows one stop board: an optional header row, a list of rows, group filter buttons and a
 * floating messages button, for the board id given in the "stop_board_id" argument. onResume calls
 * loadBoard, which fetches the board from the application data source; displayBoard then rebuilds
 * the group buttons, header, adapter and messages button, and restores the scroll position by row
 * tracking ID. The selected group IDs in filterGroupIds are shared by the button callbacks, the
 * adapter filter, the no-data label and persistence. They are loaded from the data source on first
 * creation or from saved state on recreation, and written back in onStop. Buttons act as
 * checkboxes when the board enables group filtering, and keep a single selection otherwise.
 * Tapping a row finishes the activity with that row's route token.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.android.common.util.TypeUtils;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardGroup;
import com.lanraren.buschecker.datamodel.v2.StopBoardMessage;
import com.lanraren.buschecker.datamodel.v2.StopBoardRow;
import com.lanraren.buschecker.datamodel.v2.internal.StopBoardRowLayout;
import com.lanraren.buschecker.markers.Fonts;
import com.lanraren.buschecker.markers.NotificationIconRenderer;
import com.lanraren.buschecker.ui.activity.StopBoardMessagesActivity;
import com.lanraren.buschecker.ui.adapter.StopBoardAdapter;
import com.lanraren.buschecker.ui.agency.ReviewPromptHelper;
import com.lanraren.res.R;
import com.lanraren.ui.FragmentBase;
import com.software.shell.fab.ActionButton;

import java.util.Collections;
import java.util.HashSet;

public class StopBoardFragment extends FragmentBase implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = StopBoardFragment.class.getSimpleName();

    private ViewGroup groupButtonsScrollView;
    private LinearLayout groupButtonsLayout;
    private View headerRow;
    /**
     * Reuses the adapter's row holder so the header gets the same column layout as the rows.
     */
    private StopBoardAdapter.StopBoardRowViewHolder headerRowHolder;
    private ListView listView;
    private StopBoardAdapter adapter;
    /**
     * Stays null without arguments, and getBoard then returns null.
     */
    private String stopBoardId;
    /**
     * Selected group IDs. populateGroupButtons replaces this set with a new one, so other code
     * must not keep a reference to it.
     */
    private HashSet<String> filterGroupIds = new HashSet<String>();
    /**
     * Copied from the board in displayBoard. It chooses checkbox or radio buttons and how
     * updateFilter and applyFilter treat checks.
     */
    private boolean enableGroupFiltering;
    private ActionButton messagesButton;
    private TextView noDataTextView;
    /**
     * Scroll position waiting to be applied. It comes from saved state or is captured before the
     * adapter is replaced, and displayBoard clears it once applied.
     */
    private StopBoardListViewPosition listPosition;
    private TextView hiddenTextView;
    /**
     * Kept so createGroupButton can inflate buttons after onCreateView.
     */
    private LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.stop_board_fragment, container, false);

        groupButtonsScrollView = (ViewGroup) view.findViewById(R.id.groupButtonsScrollView);
        groupButtonsLayout = (LinearLayout) view.findViewById(R.id.groupButtonsLinearLayout);

        headerRow = view.findViewById(R.id.headerRow);
        headerRowHolder = new StopBoardAdapter.StopBoardRowViewHolder(headerRow);

        hiddenTextView = (TextView) view.findViewById(R.id.hiddenTextView);
        // measureTextWidth reads this view's paint, so the font set here decides the character
        // width passed to StopBoardRowLayout.
        hiddenTextView.setTypeface(Fonts.getMediumFont());

        noDataTextView = (TextView) view.findViewById(R.id.noDataTextView);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        // The empty view appears whenever the adapter is null or has no items, including when the
        // filter hides every row.
        listView.setEmptyView(noDataTextView);

        messagesButton = (ActionButton) view.findViewById(R.id.messagesActionButton);
        messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), StopBoardMessagesActivity.class);
                // The messages activity receives the same board id under the same key this
                // fragment reads.
                i.putExtra("stop_board_id", stopBoardId);
                startActivity(i);
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            stopBoardId = args.getString("stop_board_id", null);
        }

        // On first creation the filter is loaded from storage for this board. On recreation the
        // saved bundle takes over, so selections made since the last onStop survive, along with
        // the scroll position.
        if (savedInstanceState == null) {
            loadFilter();
        } else {
            String[] ids = savedInstanceState.getStringArray("FilterOnGroupIDs");
            if (ids != null) {
                Collections.addAll(filterGroupIds, ids);
            }
            listPosition = savedInstanceState.getParcelable("list_position");
        }
        return view;
    }

    @Override
    public void onPause() {
        // Nothing is released here; filter saving happens in onStop.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The board is reloaded on every resume, so returning to the screen shows fresh data.
        loadBoard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Ids are saved only when some are selected. A missing key leaves the set empty on
        // restore.
        if (filterGroupIds.size() > 0) {
            outState.putStringArray("FilterOnGroupIDs", filterGroupIds.toArray(new String[filterGroupIds.size()]));
        }

        // Null when the list has no adapter or no items, and then nothing is stored.
        StopBoardListViewPosition pos = getListViewPosition(listView);
        if (pos != null) {
            outState.putParcelable("list_position", pos);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists the current selection, possibly empty, under stopBoardId.
        saveFilter();
    }

    @Override
    public void onDestroyView() {
        // Detaches listeners and the adapter and drops the view references, so the fragment does
        // not hold on to the destroyed view hierarchy.
        if (groupButtonsLayout != null) {
            groupButtonsLayout.removeAllViews();
            groupButtonsLayout = null;
        }
        if (messagesButton != null) {
            messagesButton.setOnClickListener(null);
            messagesButton = null;
        }
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setEmptyView(null);
            listView.setAdapter(null);
            listView = null;
        }
        adapter = null;
        super.onDestroyView();
    }

    public void loadBoard() {
        StopBoard board = getBoard();
        displayBoard(board);
    }

    private StopBoard getBoard() {
        return !TextUtils.isEmpty(stopBoardId) ? MyApplication.instance.getDataSource().getStopBoard(stopBoardId) : null;
    }

    private void saveFilter() {
        MyApplication.instance.getDataSource().storeStopData(stopBoardId, filterGroupIds.toArray(new String[filterGroupIds.size()]));
    }

    private void loadFilter() {
        // Cleared first so ids from an earlier load don't mix with the stored ones.
        filterGroupIds.clear();
        String[] ids = MyApplication.instance.getDataSource().getStoredStopData(stopBoardId);
        if (ids != null) {
            Collections.addAll(filterGroupIds, ids);
        }
    }

    /**
     * index is the adapter position of the first visible row, top is that row's pixel offset from
     * the list's top padding, and trackingID identifies the row so it can be found again if rows
     * shift.
     */
    private static class StopBoardListViewPosition implements Parcelable {
        public final int index;
        public final int top;
        public final String trackingID;

        public StopBoardListViewPosition(int index, int top, String trackingID) {
            this.index = index;
            this.top = top;
            this.trackingID = trackingID;
        }

        public String toString() {
            return String.format("StopBoardListViewPosition(index=%s, top=%s, trackingID=%s)", index, top, trackingID);
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields travel as one Bundle. createFromParcel must read the same keys back, and a
            // missing int reads as 0.
            Bundle b = new Bundle();
            b.putInt("index", index);
            b.putInt("top", top);
            b.putString("trackingID", trackingID);
            dest.writeBundle(b);
        }

        public static final Parcelable.Creator<StopBoardListViewPosition> CREATOR = new Parcelable.Creator<StopBoardListViewPosition>() {
            @Override
            public StopBoardListViewPosition createFromParcel(Parcel parcel) {
                Bundle bundle = parcel.readBundle();
                return new StopBoardListViewPosition(bundle.getInt("index"), bundle.getInt("top"), bundle.getString("trackingID"));
            }

            @Override
            public StopBoardListViewPosition[] newArray(int i) {
                return new StopBoardListViewPosition[i];
            }
        };
    }

    /**
     * Example: first visible position 5, first child top 2 and top padding 8 record index 5 and
     * top −6. Items are cast to StopBoardRow, so the adapter must hold only rows.
     */
    private StopBoardListViewPosition getListViewPosition(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null && adapter.getCount() > 0) {
                int index = listView.getFirstVisiblePosition();
                // Clamps to the last item if the first visible position lies past the adapter's
                // end.
                if (index >= adapter.getCount()) {
                    index = adapter.getCount() - 1;
                }
                int top;
                View v = listView.getChildAt(0);
                // setSelectionFromTop measures from the top padding, so padding is subtracted here
                // to keep the same offset on restore.
                top = v != null ? (v.getTop() - listView.getPaddingTop()) : 0;
                StopBoardRow row = (StopBoardRow) adapter.getItem(index);
                StopBoardListViewPosition pos = new StopBoardListViewPosition(index, top, row.trackingID);
                if (DebugFlags.enabled) {
                    Log.d(TAG, "getCurrentPosition recorded: " + pos);
                }
                return pos;
            }
        }
        return null;
    }

    /**
     * Picks the target row in two steps. First the saved index, clamped to the last row; then, if
     * the saved tracking ID matches a current row, that row's index wins. Example: saved index 7
     * with 5 rows gives 4, but if the tracked row is now at index 2, 2 is used. The saved pixel
     * offset is applied either way.
     */
    private void restoreListViewPosition(ListView listView, StopBoardListViewPosition pos) {
        if (listView != null && pos != null) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter != null) {
                int length = adapter.getCount();
                if (length > 0) {
                    if (DebugFlags.enabled) {
                        Log.d(TAG, "restoreListViewPosition passed: " + pos);
                    }

                    int index = 0;
                    if (pos.index < length) {
                        index = pos.index;
                    } else {
                        index = length - 1;
                    }

                    if (!TextUtils.isEmpty(pos.trackingID)) {
                        for (int idx = 0; idx < length; ++idx) {
                            StopBoardRow row = (StopBoardRow) adapter.getItem(idx);
                            if (pos.trackingID.equals(row.trackingID)) {
                                if (DebugFlags.enabled) {
                                    Log.d(TAG, "trackingID:" + pos.trackingID + " found at index: " + idx);
                                }
                                index = idx;
                                break;
                            }
                        }
                    }
                    if (DebugFlags.enabled) Log.d(TAG, "calling listView.setSelectionFromTop(" + index + ", " + pos + ")");

                    listView.setSelectionFromTop(index, pos.top);
                }
            }
        }
    }

    private StopBoardRowLayout createRowLayout(StopBoard board, StopBoardRowLayout layout) {
        // A given layout is returned unchanged, so header and rows within one displayBoard share a
        // single layout built from the width of "X".
        return layout == null ? new StopBoardRowLayout(board, measureTextWidth("X")) : layout;
    }

    public void displayBoard(StopBoard board) {
        StopBoardRowLayout layout = null;
        // With no board, the header, messages button and adapter are cleared, and the list shows
        // its empty view.
        if (board == null) {
            headerRow.setVisibility(View.GONE);
            updateMessagesButton(null);
            listView.setAdapter(null);

        } else {
            enableGroupFiltering = board.enableGroupFiltering;
            // Group buttons are shown and rebuilt only when the board has groups.
            if (!board.hasGroups()) {
                groupButtonsScrollView.setVisibility(View.GONE);
            } else {
                groupButtonsScrollView.setVisibility(View.VISIBLE);
                populateGroupButtons(board);
            }

            {
                // An empty header row hides the header and leaves no layout, so a layout is
                // created later only if rows need one.
                if (board.isHeaderRowEmpty()) {
                    headerRow.setVisibility(View.GONE);
                    layout = null;
                } else {
                    layout = createRowLayout(board, layout);
                    headerRowHolder.applyLayout(getActivity(), layout);
                    headerRowHolder.bind(getActivity(),
                            TextFormatter.format(board.idHeader),
                            TextFormatter.format(board.mainHeader),
                            TextFormatter.format(board.secondaryHeader),
                            TextFormatter.format(board.platformHeader),
                            TextFormatter.format(board.timeHeader), null, false, null);
                }
            }

            // A pending saved-state position takes priority; otherwise the live position is
            // captured before the adapter is replaced.
            if (listPosition == null) {
                listPosition = getListViewPosition(listView);
            }

            if (!board.hasRows()) {
                // A board without rows gets a null adapter, so the empty view and its label show.
                adapter = null;
            } else {
                layout = createRowLayout(board, layout);
                // The current filter string is passed in so the first display already honours the
                // selected groups.
                adapter = new StopBoardAdapter(getActivity(), board.rows, board.hasRowsWithRTI(), layout, getFilterIdsString());
            }

            updateMessagesButton(board);
            updateNoDataLabel();
            listView.setAdapter(adapter);
            restoreListViewPosition(listView, listPosition);
            // Cleared so the next displayBoard captures the live position again.
            listPosition = null;
        }
    }

    /**
     * Picks the text for the empty view. With no board it shows "nothing expected". If the board
     * has rows, or has no label of its own, it shows "no matching vehicles for" the selected group
     * names when a filter is set, and "nothing expected" otherwise. In the remaining case it uses
     * the board's own noDataLabel. The board is fetched again rather than passed in.
     */
    private void updateNoDataLabel() {
        StopBoard board = getBoard();
        String s = null;

        if (board == null) {
            s = getActivity().getString(R.string.nothing_expected);
        } else {
            if (board.hasRows() || TextUtils.isEmpty(board.noDataLabel)) {
                if (filterGroupIds.size() > 0) {
                    s = getActivity().getString(R.string.no_matching_vehicles_for, buildGroupNames(board));
                } else {
                    s = getActivity().getString(R.string.nothing_expected);
                }
            } else {
                s = board.noDataLabel;
            }
        }

        noDataTextView.setText(s);
    }

    /**
     * Names follow board order, at most three, then "...". Example: selected A, B, C, D gives "A,
     * B, C...". IDs not on the board are skipped.
     */
    private String buildGroupNames(StopBoard board) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (StopBoardGroup group : board.groups) {
            if (filterGroupIds.contains(group.groupID)) {
                if (count == 0) {
                    sb.append(group.label);
                } else if (count >= 3) {
                    sb.append("...");
                    break;
                } else {
                    sb.append(", ");
                    sb.append(group.label);
                }
                ++count;
            }
        }
        return sb.toString();
    }

    private void updateMessagesButton(StopBoard board) {
        // The button takes the colours of the highest-severity message, and its icon shows the
        // total message count drawn in the normal severity colour.
        if (board != null && board.hasMessages()) {
            StopBoardMessage msg = board.highestSeverityMessage();
            if (msg != null) {
                messagesButton.setButtonColor(msg.getSeverityColorNormal(getActivity()));
                messagesButton.setButtonColorPressed(msg.getSeverityColorPressed(getActivity()));
                messagesButton.setImageBitmap(NotificationIconRenderer.createNotificationIcon(getActivity(),
                        getResources().getDimension(R.dimen.stopboard_messages_notification_icon_size),
                        String.valueOf(board.messages.size()),
                        msg.getSeverityColorNormal(getActivity())));
                messagesButton.show();
            }
        } else {
            messagesButton.hide();
        }

    }

    /**
     * Returns 0 when the hidden view is gone. It uses the glyphs' tight bounds, not their advance
     * width.
     */
    private int measureTextWidth(String the_text) {
        int width = 0;

        if (hiddenTextView != null) {
            TextPaint paint = hiddenTextView.getPaint();

            Rect bounds = new Rect();
            paint.getTextBounds(the_text, 0, the_text.length(), bounds);

            width = bounds.width();
        }

        return width;
    }

    /**
     * Rebuilds every button. In radio mode with nothing selected, the first group is chosen, so
     * the board must have at least one group. Checks are set before the listener is attached, so
     * initial state doesn't fire onCheckedChanged. tempFilterIds keeps only IDs present on this
     * board, which drops stale stored selections. A board with a single group gets a checked,
     * unclickable button with no listener.
     */
    private void populateGroupButtons(StopBoard board) {
        groupButtonsLayout.removeAllViews();
        if (!enableGroupFiltering && filterGroupIds.size() == 0) {
            filterGroupIds.add(board.groups.get(0).groupID);
        }
        final boolean disableOneSelectedGroup = (1 == board.groups.size());
        HashSet<String> tempFilterIds = new HashSet<String>();
        for (StopBoardGroup group : board.groups) {
            CompoundButton button = createGroupButton(groupButtonsLayout, group);
            if (filterGroupIds.contains(group.groupID)) {
                button.setChecked(true);
                tempFilterIds.add(group.groupID);
            }
            if (disableOneSelectedGroup) {
                button.setChecked(true);
                button.setClickable(false);
            } else {
                button.setOnCheckedChangeListener(this);
            }
        }
        filterGroupIds = tempFilterIds;
    }

    protected CompoundButton createGroupButton(LinearLayout layout, StopBoardGroup group) {
        Resources res = getActivity().getResources();

        CompoundButton button = null;

        // Inflated with no parent; layout params come from addView below.
        if (enableGroupFiltering) {
            button = (CompoundButton) inflater.inflate(R.layout.stopboard_group_button_check, null);
        } else {
            button = (CompoundButton) inflater.inflate(R.layout.stopboard_group_button_radio, null);
        }

        button.setText(group.label);
        button.setTag(group.groupID);
        button.setTypeface(Fonts.getMediumFont());
        button.setTextColor(getGroupTextColor(group));
        // Groups without members are drawn at 35% opacity but stay clickable.
        if (!group.hasMembers) {
            button.setAlpha(0.35f);
        }
        button.setBackgroundDrawable(getGroupBackground(group));

        // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so the parent LinearLayout
        // accepts it.
        RadioGroup.LayoutParams layoutParams =
                new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                (int) res.getDimension(R.dimen.stopboard_group_button_layout_margin_left),
                (int) res.getDimension(R.dimen.stopboard_group_button_layout_margin_top),
                (int) res.getDimension(R.dimen.stopboard_group_button_layout_margin_right),
                (int) res.getDimension(R.dimen.stopboard_group_button_layout_margin_bottom)
        );
        layout.addView(button, layoutParams);

        return button;
    }

    /**
     * Checked buttons use the complement colour and unchecked ones the group colour. The first
     * matching state set wins, so the order matters.
     */
    private ColorStateList getGroupTextColor(StopBoardGroup group) {
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{-android.R.attr.state_checked},
                },
                new int[]{group.useColorCompliment, group.useColor}
        );
    }

    private Drawable getGroupBackground(StopBoardGroup group) {
        // RoundRectShape takes eight radii, an x and y pair per corner, all set equal here.
        float corners[] = new float[8];
        corners[0] = getResources().getDimension(R.dimen.stopboard_group_button_corner_radius);
        for (int i = 1; i < corners.length; ++i) {
            corners[i] = corners[0];
        }
        RoundRectShape shape = new RoundRectShape(corners, null, null);
        ShapeDrawable checkedDrawable = new ShapeDrawable(shape);
        checkedDrawable.getPaint().setColor(group.useColor);
        StateListDrawable btnBackgroundDrawable = new StateListDrawable();

        // The empty state set matches every state, so it is added after the checked state;
        // StateListDrawable uses the first match.
        btnBackgroundDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        btnBackgroundDrawable.addState(new int[]{}, new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        return btnBackgroundDrawable;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the groupID set in createGroupButton.
        String tag = (String) buttonView.getTag();
        updateFilter(tag, isChecked);
        // Runs after updateFilter so the filter string includes this change. The label is then
        // recomputed for the new selection.
        applyFilter(isChecked);
        updateNoDataLabel();
        if (enableGroupFiltering) {
            ReviewPromptHelper.showFilterRoutesHint();
        }
    }

    /**
     * In checkbox mode the set gains or loses the tag. In radio mode only the check event matters:
     * it replaces the whole set, and the uncheck of the previous button is ignored.
     */
    private void updateFilter(String tag, boolean isChecked) {
        if (enableGroupFiltering) {
            // CheckBox
            if (isChecked) {
                filterGroupIds.add(tag);
            } else {
                filterGroupIds.remove(tag);
            }
        } else if (!enableGroupFiltering) {
            // RadioButton
            if (isChecked) {
                filterGroupIds.clear();
                filterGroupIds.add(tag);
            }
        }
    }

    private void applyFilter(boolean isChecked) {
        // In radio mode an uncheck event skips filtering, so one switch runs the adapter filter
        // once, for the newly checked group.
        if (adapter != null && (enableGroupFiltering || isChecked)) {
            adapter.getFilter().filter(getFilterIdsString());
        }
    }

    private String getFilterIdsString() {
        // Comma-joined in HashSet iteration order, which is unspecified; an empty set gives "".
        return TextUtils.join(",", filterGroupIds);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        // Only a non-null StopBoardRow finishes the activity; any other item is ignored.
        StopBoardRow row = TypeUtils.castOrNull(adapter.getItem(position), StopBoardRow.class);
        if (row != null) {
            Intent i = new Intent();
            // The caller receives the row's server route token under "RouteToken".
            i.putExtra("RouteToken", row.serverRouteToken);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }

}
