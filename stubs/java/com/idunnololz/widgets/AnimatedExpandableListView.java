// Stand-in for the AnimatedExpandableListView widget library (com.idunnololz.widgets), which no
// Maven registry serves. Only the members the app calls: groups open and close at once, without
// the animation, and the adapter hands the child calls on to its getReal* methods.
package com.idunnololz.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimatedExpandableListView extends ExpandableListView {

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        return expandGroup(groupPos);
    }

    public boolean collapseGroupWithAnimation(int groupPos) {
        return collapseGroup(groupPos);
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        public int getRealChildType(int groupPosition, int childPosition) {
            return 0;
        }

        public int getRealChildTypeCount() {
            return 1;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return getRealChildType(groupPosition, childPosition);
        }

        // A list view needs at least one view type, also when the adapter counts none.
        @Override
        public final int getChildTypeCount() {
            return Math.max(1, getRealChildTypeCount());
        }
    }
}
