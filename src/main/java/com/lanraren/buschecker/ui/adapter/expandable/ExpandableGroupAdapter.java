/*
 * Feeds ExpandableGroup sections to an animated expandable list view: each group draws its own
 * header and each of its AdapterItem children draws its own row. Groups are kept in the order
 * added, and positions index straight into that list and each group's items. View types come from
 * the groups and items themselves, and a layout inflater is looked up from the stored context on
 * every view request.
 */
package com.lanraren.buschecker.ui.adapter.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanraren.buschecker.ui.adapter.items.AdapterItem;
import com.idunnololz.widgets.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpandableGroupAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    private List<ExpandableGroup> groups = new ArrayList<>();

    public ExpandableGroupAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The item goes into the group before the group is appended, so adding the same group twice
     * lists it twice and adds the item to it twice.
     */
    public void addGroup(ExpandableGroup group, AdapterItem item) {
        group.addItem(item);
        groups.add(group);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    public ExpandableGroup getGroupItem(int groupPosition) {
        return groups.get(groupPosition);
    }

    // Number of children in the group
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    // View type of a child
    @Override
    public int getRealChildType(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition).getViewType();
    }

    // Number of distinct child view types
    @Override
    public int getRealChildTypeCount() {
        // Counts the distinct view types across every child of every group; e.g. items with view
        // types 0, 2 and 0 give a count of 2.
        Set<Object> types = new HashSet<>();
        for (ExpandableGroup group : groups) {
            for (AdapterItem item : group.items) {
                if (!types.contains(item.getViewType())) {
                    types.add(item.getViewType());
                }
            }
        }
        return types.size();
    }

    @Override
    public int getGroupType(int groupPosition) {
        return getGroupItem(groupPosition).getType();
    }

    @Override
    public int getGroupTypeCount() {
        // Counts distinct header types the same way; with only HeaderGroup groups, which return 0,
        // this is 1, and with no groups it is 0.
        Set<Object> types = new HashSet<>();
        for (ExpandableGroup group : groups) {
            if (!types.contains(group.getType())) {
                types.add(group.getType());
            }
        }
        return types.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    public AdapterItem getChildItem(int groupPosition, int childPosition) {
        return getGroupItem(groupPosition).items.get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they name a slot rather than a group, which hasStableIds
        // below reports.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Delegates to the group and passes the expansion state so its header can show it.
        return getGroupItem(groupPosition).getView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                isExpanded, convertView, parent);
    }

    // View of a child
    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Delegates to the item with a fresh inflater lookup; isLastChild is not passed on.
        return getChildItem(groupPosition, childPosition).getView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // No child row can be selected, whatever its item.
        return false;
    }
}
