package com.lanraren.buschecker.ui.adapter.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Represents an item in an adapter. The item is also responsible for generating suitable views
 * to represent it in the UI.
 *
 */
public interface AdapterItem {

  /**
   * Returns the view type of this adapter item. This is what allows the {@link ItemAdapter}
   * to use view recycling with items of different layouts.
   */
  int getViewType();

  /**
   * Gets the view that corresponds to this particular item. Uses the supplied
   * {@code convertView} if available, or else inflates a new one.
   */
  View getView(LayoutInflater inflater, View convertView, ViewGroup parentView);
}
