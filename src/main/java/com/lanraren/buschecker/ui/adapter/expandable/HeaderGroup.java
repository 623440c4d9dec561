/*
 * Draws a group header that shows the group's name and an arrow icon, which switches between
 * expand-less and expand-more as the section opens and closes. Each row is inflated once, and its
 * subviews are cached in a holder stored as the view's tag for later reuse.
 */
package com.lanraren.buschecker.ui.adapter.expandable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.app.R;
import com.lanraren.buschecker.ui.adapter.items.AdapterItem;

import java.util.List;

public class HeaderGroup extends ExpandableGroup {

    public HeaderGroup(String name, List<AdapterItem> items) {
        super(name, items);
    }

    /**
     * Starts with an empty item list.
     */
    public HeaderGroup(String name) {
        this(name, null);
    }

    @Override
    public int getType() {
        // Every header of this kind shares view type 0, so recycled header rows can be reused
        // between them.
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, boolean isExpanded, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A recycled view is expected to carry the HeaderViewHolder tag set in this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.directions_request_options_group, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.label.setText(name);

        if (isExpanded) {
            holder.indicator.setImageResource(R.drawable.ic_expand_less_white_24dp);
        } else {
            holder.indicator.setImageResource(R.drawable.ic_expand_more_white_24dp);
        }
        return convertView;
    }

    public static class HeaderViewHolder {
        public final TextView label;
        public final ImageView indicator;

        public HeaderViewHolder(View root) {
            label = (TextView) root.findViewById(R.id.lblListHeader);
            indicator = (ImageView) root.findViewById(R.id.expansionIndicator);
        }
    }
}
