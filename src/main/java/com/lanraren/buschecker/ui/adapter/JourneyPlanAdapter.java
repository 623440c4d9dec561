/*
 * Feeds a list view with saved journeys: favourites first, then, only when both lists have
 * entries, a single header row, then recents. getCount, getItemViewType and getItem share the same
 * position arithmetic. The header therefore sits at the index equal to the favourite count, and
 * recents start one past it. Each journey row is rebound with click handlers that send star or
 * delete taps, with the row's summary, to every registered JourneyPlanListener. Edit mode only
 * changes how favourite rows are drawn, and switching it triggers a redraw.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.app.R;
import com.lanraren.buschecker.datamodel.v2.internal.JourneyPlanSummary;

import java.util.ArrayList;
import java.util.List;

public class JourneyPlanAdapter extends BaseAdapter {

    /**
     * Used for inflating rows and for reading the header strings.
     */
    private Context context;
    public static int TYPE_ITEM = 1;
    public static int TYPE_HEADER = 0;
    private List<JourneyPlanSummary> favourites;
    private List<JourneyPlanSummary> recents;
    private boolean editMode;
    private LayoutInflater inflater;
    private Drawable starFilled;
    private Drawable starOutline;
    private ArrayList<JourneyPlanListener> listeners = new ArrayList<>();

    public JourneyPlanAdapter(Context context) {
        this.context =context;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources resources = context.getResources();
        // mutate() gives each drawable its own state, so tinting it with the theme colour does not
        // tint other users of the same star resource.
        starFilled = resources.getDrawable(R.drawable.ic_star_white_36dp).mutate();
        starFilled.setColorFilter(resources.getColor(R.color.theme_primary_color), PorterDuff.Mode.SRC_IN);

        starOutline = resources.getDrawable(R.drawable.ic_star_outline_white_36dp).mutate();
        starOutline.setColorFilter(resources.getColor(R.color.theme_primary_color), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Either list may be null and is then counted as empty. With both null the view is told the
     * data is invalid rather than changed.
     */
    public void setJourneys(List<JourneyPlanSummary> favourites, List<JourneyPlanSummary> recents) {
        this.favourites = favourites;
        this.recents = recents;

        if (this.favourites == null && this.recents == null) {
            notifyDataSetInvalidated();
        } else {
            notifyDataSetChanged();
        }
    }

    public int getFavouriteCount() {
        return favourites != null ? favourites.size() : 0;
    }

    public int getRecentCount() {
        return recents != null ? recents.size() : 0;
    }

    /**
     * Sets the favourite flag on the stored summary itself. bindJourneyRow reads this flag to
     * choose the star, handles and delete button, and getItem sends every journey through this
     * method or getRecent.
     */
    public JourneyPlanSummary getFavourite(int position) {
        JourneyPlanSummary summary = favourites.get(position);
        summary.isFavourite = true;
        return summary;
    }

    /**
     * Counterpart of getFavourite: clears the flag on the stored summary so the row draws as a
     * recent journey.
     */
    public JourneyPlanSummary getRecent(int position) {
        JourneyPlanSummary summary = recents.get(position);
        summary.isFavourite = false;
        return summary;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Title for the first section: the favourites title if there are any, otherwise the recents
     * title, otherwise an empty string.
     */
    public String getSectionTitle() {
        return (getFavouriteCount() > 0)
                ? getContext().getString(R.string.favorite_journeys) : (getRecentCount() > 0)
                ? getContext().getString(R.string.recent_journeys) : "";
    }

    @Override
    public int getCount() {
        int favourites = getFavouriteCount();
        int recents = getRecentCount();
        // The header row is counted only when both sections have rows. Example: 2 favourites and 3
        // recents give 2 + 1 + 3 = 6 rows, while 0 favourites and 3 recents give 3.
        return ((favourites > 0 && recents > 0) ? favourites + 1 : favourites) + recents;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_ITEM;
        // Position 0 is never a header. When there are favourites, the row right after the last
        // one (index equal to the favourite count) is the header.
        if (position > 0) {
            int favourites = getFavouriteCount();
            if (favourites > 0 && position == favourites) {
                viewType = TYPE_HEADER;
            }
        }
        return viewType;
    }

    @Override
    public Object getItem(int position) {
        int favourites = getFavouriteCount();
        // Maps a position to the header title or to a summary. With 2 favourites, positions 0 and
        // 1 are favourites and 2 is the header, so position 4 is recent 4 - 2 - 1 = 1. Without
        // favourites there is no header, and positions index recents directly.
        return (TYPE_HEADER == getItemViewType(position)) ? getContext().getString(R.string.recent_journeys)
                : (favourites == 0) ? getRecent(position) :
                (position < favourites) ? getFavourite(position) : getRecent(position - favourites - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return (TYPE_HEADER == getItemViewType(position)) ? getSectionView(position, convertView, parent)
                : getJourneyView(position, convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows report false, so the list does not treat them as clickable items.
        return TYPE_HEADER != getItemViewType(position);
    }

    private View getJourneyView(final int position, View convertView, ViewGroup parent) {
        JourneyRowHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.journey_plan_summary_list_item, parent, false);
            viewHolder = new JourneyRowHolder(convertView);
            // Cache the viewHolder object inside the row view
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (JourneyRowHolder) convertView.getTag();
        }
        final JourneyPlanSummary summary = (JourneyPlanSummary)getItem(position);
        // Kept final so the star handler can pass the row view to listeners.
        final View rowView = convertView;

        // Handlers are set on every bind, not only on inflation, because a recycled row must
        // report the summary it now shows, not the one it was created for.
        viewHolder.starImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyFavouriteClicked(rowView, summary);
            }
        });
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyDeleteClicked(summary);
            }
        });
        bindJourneyRow(viewHolder, summary);
        return convertView;
    }

    private View getSectionView(final int position, View convertView, ViewGroup parent) {
        SectionHeaderHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.directions_favorites_section_header, parent, false);
            viewHolder = new SectionHeaderHolder(convertView);
            // Cache the viewHolder object inside the row view
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SectionHeaderHolder) convertView.getTag();
        }
        // For a header position getItem returns the recent-journeys string, which becomes the
        // label.
        String title = (String)getItem(position);

        viewHolder.label.setText(title);
        return convertView;
    }

    private void bindJourneyRow(JourneyRowHolder viewHolder, JourneyPlanSummary summary) {
        String from;
        String to;
        // A missing origin or destination, or one without a nickname or name, shows as empty text.
        if (summary != null) {
            from = (summary.origin != null) ? summary.origin.getNicknameOrName() : "";
            if (TextUtils.isEmpty(from)) {
                from = "";
            }
            to = (summary.destination != null) ? summary.destination.getNicknameOrName() : "";
            if (TextUtils.isEmpty(to)) {
                to = "";
            }
        }
        else
        {
            from = to = "";
        }

        viewHolder.fromText.setText(from);
        viewHolder.toText.setText(to);

        // In edit mode favourites swap their drag handle for a delete button. Outside edit mode
        // favourites show the drag handle and recents a disabled handle. Recents never show the
        // delete button.
        if (editMode && summary.isFavourite) {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.handle.setVisibility(View.GONE);
            viewHolder.disabledHandle.setVisibility(View.GONE);
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
            if (summary.isFavourite) {
                viewHolder.handle.setVisibility(View.VISIBLE);
                viewHolder.disabledHandle.setVisibility(View.GONE);
            } else {
                viewHolder.disabledHandle.setVisibility(View.VISIBLE);
                viewHolder.handle.setVisibility(View.GONE);
            }
        }

        // Filled star for favourites, outline star for recents, both tinted in the constructor.
        viewHolder.starImage.setImageDrawable(summary.isFavourite ? starFilled : starOutline);
    }

    protected void notifyFavouriteClicked(View view, JourneyPlanSummary summary) {
        for (JourneyPlanListener listener : listeners) {
            listener.onFavouriteClicked(this, view, summary);
        }
    }

    protected void notifyDeleteClicked(JourneyPlanSummary summary) {
        for (JourneyPlanListener listener : listeners) {
            listener.onDeleteClicked(this, summary);
        }
    }

    /**
     * Adding a listener that is already registered is ignored, so each listener is called once per
     * tap.
     */
    public void addListener(JourneyPlanListener listener) {
        if (!listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(JourneyPlanListener listener) {
        if (listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Redraws only when the mode actually changes; disableEditMode does the same in reverse.
     */
    public void enableEditMode() {
        if (!editMode) {
            this.editMode = true;
            notifyDataSetChanged();
        }
    }

    public void disableEditMode() {
        if (editMode) {
            this.editMode = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a journey row's child views, looked up once on inflation and kept in the row's tag for
     * reuse.
     */
    public static class JourneyRowHolder {
        public final TextView fromText;
        public final TextView toText;
        public final ImageView starImage;
        public final ImageView handle;
        public final ImageView deleteButton;
        public final ImageView disabledHandle;

        public JourneyRowHolder(View view) {
            fromText = (TextView) view.findViewById(R.id.fromTextView);
            toText = (TextView) view.findViewById(R.id.toTextView);
            starImage = (ImageView) view.findViewById(R.id.starImageView);
            handle = (ImageView) view.findViewById(R.id.dslv_handle);
            deleteButton = (ImageView) view.findViewById(R.id.planSummaryDelete);
            disabledHandle = (ImageView) view.findViewById(R.id.disabledDslvHandle);
        }
    }

    /**
     * Same caching for the header row's single label.
     */
    public static class SectionHeaderHolder {
        public final TextView label;

        public SectionHeaderHolder(View view) {
            this.label = (TextView) view.findViewById(R.id.textView);
        }
    }
}
