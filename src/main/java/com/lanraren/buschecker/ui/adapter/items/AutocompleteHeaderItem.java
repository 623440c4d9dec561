/*
 * Shows a header label in the autocomplete list, reusing a recycled header view through a holder
 * cached in the view's tag.
 */
package com.lanraren.buschecker.ui.adapter.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanraren.app.R;

public class AutocompleteHeaderItem implements AdapterItem {

    private String text;

    public AutocompleteHeaderItem(String text) {
        this.text = text;
    }

    @Override
    public int getViewType() {
        // Fixed at type 0. The list recycles views only within a type, and the cast below assumes
        // that every type-0 view carries a HeaderHolder tag.
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parentView) {
        HeaderHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.place_point_autocomplete_list_header, parentView, false);
            holder = new HeaderHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (HeaderHolder) convertView.getTag();
        }

        // Set on every call, because a recycled view still shows the previous header's text.
        holder.nameView.setText(this.text);

        return convertView;
    }

    @SuppressWarnings({ "unused" })
    static class HeaderHolder {

        final TextView nameView;

        public HeaderHolder(View rootView) {
            nameView = (TextView) rootView.findViewById(R.id.nameTextView);
        }
    }
}
