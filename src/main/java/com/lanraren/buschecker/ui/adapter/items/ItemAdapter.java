package com.lanraren.buschecker.ui.adapter.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation of an ArrayAdapter which uses instances of {@link AdapterItem} as the model.
 *
 */
public class ItemAdapter extends ArrayAdapter<AdapterItem> {

  public ItemAdapter(Context context, int resource, List<AdapterItem> items) {
    super(context, resource, items);
  }

  @Override
  public int getViewTypeCount() {
    // Counts the distinct types among the current items, for example types {0,1,1} give 2.
    Set<Integer> types = new HashSet<Integer>();
    for (int i = 0; i < getCount(); ++i) {
      AdapterItem item = getItem(i);
      if (!types.contains(item.getViewType())) {
        types.add(item.getViewType());
      }
    }

    // Type values are used as returned, so the count must exceed the largest type value; it is
    // never less than 1, even with an empty list.
    int count = 1;
    for (Integer type : types) {
      count = Math.max(count, type + 1);
    }
    return Math.max(count, types.size());
  }

  @Override
  public int getItemViewType(int position) {
    return getItem(position).getViewType();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parentView) {
    LayoutInflater inflater = (LayoutInflater)
            this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Each item builds or rebinds its own view; the adapter only passes along the recycled view
    // for that position.
    return getItem(position).getView(inflater, convertView, parentView);
  }
}
