/*
 * Shows stop board rows in a list, keeping the full row list and a subset chosen by group ID;
 * getCount, getItem, getRow and getView all read only that subset. Each row view is inflated once,
 * wrapped in a view holder stored as the view's tag, and styled once by applyLayout from the
 * shared StopBoardRowLayout. The row is then rebound with text on every getView call. The group
 * filter is applied in the constructor and again by the Filter from getFilter, whose
 * publishResults replaces the visible list and tells the list to redraw. Rows without a server
 * route token are reported as disabled.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.android.common.util.TextFormatter;
import com.lanraren.res.R;
import com.lanraren.android.widgets.FixedLineTextView;
import com.lanraren.buschecker.datamodel.v2.StopBoardRow;
import com.lanraren.buschecker.datamodel.v2.internal.StopBoardRowLayout;
import com.lanraren.buschecker.markers.Fonts;
import com.lanraren.buschecker.markers.SpanTagHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class StopBoardAdapter extends ArrayAdapter {

    public static class StopBoardRowViewHolder {
        public final FixedLineTextView idLabel;
        public final TextView mainLabel;
        public final TextView secondaryLabel;
        public final TextView platformLabel;
        public final ViewGroup timeLayout;
        public final FixedLineTextView timeMajorLabel;
        public final FixedLineTextView timeMinorLabel;
        public final ImageView rtiImage;
        public final TextView noteLabel;

        /**
         * Static, so one Drawable is shared by every holder in the process; it is created the
         * first time any row needs it.
         */
        private static Drawable rtiLogo;

        public StopBoardRowViewHolder(View rowView) {
            this.idLabel = (FixedLineTextView) rowView.findViewById(R.id.idTextView);
            this.mainLabel = (TextView) rowView.findViewById(R.id.mainTextView);
            this.secondaryLabel = (TextView) rowView.findViewById(R.id.secondaryTextView);
            this.platformLabel = (TextView) rowView.findViewById(R.id.platformTextView);
            this.timeLayout = (ViewGroup) rowView.findViewById(R.id.timeLayout);
            this.timeMajorLabel = (FixedLineTextView) rowView.findViewById(R.id.timeMajorTextView);
            this.timeMinorLabel = (FixedLineTextView) rowView.findViewById(R.id.timeMinorTextView);
            this.rtiImage = (ImageView) rowView.findViewById(R.id.rtiImageView);
            this.noteLabel = (TextView) rowView.findViewById(R.id.noteTextView);
        }

        /**
         * The colour filter is set on the shared instance only when it is first created, so every
         * row showing the logo uses the same tinted Drawable. The context is only used on that
         * first call.
         */
        private static Drawable loadRtiLogo(Context context) {
            if (rtiLogo == null) {
                rtiLogo = context.getResources().getDrawable(R.drawable.rti_logo);
                rtiLogo.setColorFilter(context.getResources().getColor(R.color.theme_primary_color), PorterDuff.Mode.SRC_IN);
            }
            return rtiLogo;
        }

        /**
         * Called once per inflated view, not per position. Hidden secondary or platform labels are
         * set to GONE so they take no space. Shown labels get their width and font from the
         * layout.
         */
        public void applyLayout(Context context, StopBoardRowLayout layout) {
            idLabel.setTypeface(Fonts.getMediumFont());
            idLabel.setWidth(layout.idWidth);
            idLabel.setMinTextSize(context.getResources().getDimension(R.dimen.stopboard_row_id_time_fields_min_text_size));

            mainLabel.setTypeface(Fonts.getRegularFont());

            if (layout.hideSecondary) {
                secondaryLabel.setVisibility(View.GONE);
            } else {
                secondaryLabel.setVisibility(View.VISIBLE);
                secondaryLabel.setTypeface(Fonts.getRegularFont());
            }

            if (layout.hidePlatform) {
                platformLabel.setVisibility(View.GONE);
            } else {
                platformLabel.setVisibility(View.VISIBLE);
                platformLabel.setWidth(layout.platformWidth);
                platformLabel.setTypeface(Fonts.getRegularFont());
            }

            // The params are non-null here because the row was inflated with its parent
            // (attachToRoot false), which creates them. Setting them back with setLayoutParams
            // makes the new width take effect.
            ViewGroup.LayoutParams layoutParams = timeLayout.getLayoutParams();
            layoutParams.width = layout.timeWidth;
            timeLayout.setLayoutParams(layoutParams);

            timeMajorLabel.setTypeface(Fonts.getRegularFont());
            timeMajorLabel.setMinTextSize(context.getResources().getDimension(R.dimen.stopboard_row_id_time_fields_min_text_size));

            timeMinorLabel.setTypeface(Fonts.getRegularFont());
            timeMinorLabel.setMinTextSize(context.getResources().getDimension(R.dimen.stopboard_row_id_time_fields_min_text_size));

            noteLabel.setTypeface(Fonts.getRegularFont());
        }

        /**
         * Every text except the minor time is passed through TextFormatter.format; the minor time
         * is set as given. A null or empty minor time or note hides its label instead of showing
         * blank space. Notes are parsed as HTML, with the shared tag handler handling custom tags.
         */
        public void bind(Context context, String idLabel, String mainLabel, String secondaryLabel, String platformLabel, String timeMajorLabel, String timeMinorLabel, boolean isRti, String notes) {
            this.idLabel.setText(TextFormatter.format(idLabel));
            this.mainLabel.setText(TextFormatter.format(mainLabel));
            this.platformLabel.setText(TextFormatter.format(platformLabel));
            this.secondaryLabel.setText(TextFormatter.format(secondaryLabel));
            this.timeMajorLabel.setText(TextFormatter.format(timeMajorLabel));

            if (TextUtils.isEmpty(timeMinorLabel)) {
                this.timeMinorLabel.setVisibility(View.GONE);
            } else {
                this.timeMinorLabel.setVisibility(View.VISIBLE);
                this.timeMinorLabel.setText(timeMinorLabel);
            }

            // Passing null clears a logo left over when a recycled view now shows a non-RTI row.
            this.rtiImage.setImageDrawable(isRti ? loadRtiLogo(context) : null);

            if (TextUtils.isEmpty(notes)) {
                this.noteLabel.setVisibility(View.GONE);
            } else {
                this.noteLabel.setVisibility(View.VISIBLE);
                this.noteLabel.setText(Html.fromHtml(notes, null, tagHandler));
            }
        }
    }

    /**
     * Static and shared by every adapter instance and every row's note parsing.
     */
    private static final SpanTagHandler tagHandler = new SpanTagHandler();

    /**
     * The list given to the constructor, also handed to ArrayAdapter. visibleRows is either this
     * same list or a new filtered list.
     */
    private List<StopBoardRow> allRows;
    private List<StopBoardRow> visibleRows;

    private StopBoardRowLayout layout;
    private boolean hideRtiIcon;

    private Filter filter;

    /**
     * The resource id given to ArrayAdapter is -1 because getView inflates stop_board_row itself.
     * allRows must be set before filterRows runs, since filterRows reads it.
     */
    public StopBoardAdapter(Context context, List<StopBoardRow> rows, boolean showRtiIcon, StopBoardRowLayout layout, String groupFilter) {
        super(context, -1, rows);
        this.allRows = rows;
        this.visibleRows = filterRows(groupFilter);
        this.layout = layout;
        this.hideRtiIcon = !showRtiIcon;
    }

    @Override
    public int getCount() {
        return visibleRows.size();
    }

    public StopBoardRow getRow(int arg) {
        return visibleRows.get(arg);
    }

    /**
     * Ids are just positions in the visible list, so the same row gets a different id after
     * filtering.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        StopBoardRowViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stop_board_row, parent, false);
            viewHolder = new StopBoardRowViewHolder(convertView);
            convertView.setTag(viewHolder);
            // Styling happens only for new views. Recycled views keep the styling from their first
            // inflation.
            viewHolder.applyLayout(getContext(), layout);
        } else {
            viewHolder = (StopBoardRowViewHolder) convertView.getTag();
        }

        StopBoardRow row = getRow(position);
        viewHolder.bind(getContext(), row.idLabel, row.mainLabel, row.secondaryLabel, row.platformLabel, row.timeMajorLabel, row.timeMinorLabel, row.isrti, row.noteText);
        // Set after bind on every call, so the showRtiIcon choice made in the constructor holds
        // for recycled views too.
        viewHolder.rtiImage.setVisibility(hideRtiIcon ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Rows whose serverRouteToken is null or empty are disabled, so the list does not treat them
     * as clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return !TextUtils.isEmpty(getRow(position).serverRouteToken);
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    /**
     * Created lazily, and one filter is kept per adapter.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new StopBoardFilter();
        }

        return filter;
    }

    // groupFilter is a comma-separated list of group IDs; empty means all rows
    private List<StopBoardRow> filterRows(String groupFilter) {
        // An empty or null filter returns allRows itself, not a copy. For example, "12,34" gives
        // the set {12, 34}: a row with groupID 34 is kept, and one with groupID 5 is dropped.
        // Empty tokens are skipped, so "12,,34" gives the same set. Spaces are not trimmed, so
        // "12, 34" holds " 34" and does not match 34. The kept rows stay in their allRows order.
        List<StopBoardRow> rows = allRows;
        if (!TextUtils.isEmpty(groupFilter)) {
            rows = new ArrayList<StopBoardRow>();

            Set<String> validPlatforms = new HashSet<String>();
            StringTokenizer tokenizer = new StringTokenizer(groupFilter, ",");
            while (tokenizer.hasMoreTokens()) {
                validPlatforms.add(tokenizer.nextToken());
            }

            for (StopBoardRow row : allRows) {
                if (validPlatforms.contains(row.groupID)) {
                    rows.add(row);
                }
            }
        }

        return rows;
    }

    protected class StopBoardFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must be non-null, since toString is called on it. Android's Filter
            // runs this method off the UI thread and publishResults on it.
            List<StopBoardRow> rows = filterRows(constraint.toString());

            FilterResults result = new FilterResults();
            result.values = rows;
            result.count = rows.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing the list reference, then notifying, makes the list ask again for getCount
            // and getView against the new subset.
            visibleRows = (ArrayList) results.values;
            StopBoardAdapter.this.notifyDataSetChanged();
        }
    }
}
