/*
 * Base for a named list section that holds its child items; subclasses supply the header's view
 * type and build the header view.
 */
package com.lanraren.buschecker.ui.adapter.expandable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanraren.buschecker.ui.adapter.items.AdapterItem;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableGroup {
    public String name;
    public List<AdapterItem> items;

    public ExpandableGroup(String name, List<AdapterItem> items) {
        this.items = new ArrayList<>();
        this.name = name;
        // Null items leave an empty list; otherwise the given list itself is stored and later
        // added to.
        if (items != null) {
            this.items = items;
        }
    }

    public void addItem(AdapterItem item) {
        items.add(item);
    }

    public abstract int getType();

    public abstract View getView(LayoutInflater inflater, boolean isExpanded, View convertView, ViewGroup parent);
}
