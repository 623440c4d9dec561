/*
 * Lists the queries kept in the shared SearchHistory and re-runs one when tapped, by passing its
 * text to the hosting activity's searchAndFocus. When the history is empty, the list gets no
 * adapter and a placeholder text view is shown instead. Each time the view is built, the
 * activity's search background is filled with a screenshot if it is not already showing. The code
 * casts the host activity to TransitMapActivity, so it must be hosted there.
 */
package com.lanraren.buschecker.ui.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanraren.resources.R;
import com.lanraren.buschecker.storage2.SearchHistory;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.adapter.RecentHistoryAdapter;

public class SearchHistoryFragment  extends ListFragment {
    private static final String logTag = SearchHistoryFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_history, container, false);

        // With no history the list is left without an adapter; the placeholder may be missing from
        // the layout, hence the null check before showing it.
        if (SearchHistory.getInstance().getQueries().size() == 0) {
            View textView = view.findViewById(R.id.no_search_history);
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        } else {
            RecentHistoryAdapter adapter = new RecentHistoryAdapter(getActivity(), SearchHistory.getInstance().getQueries());
            setListAdapter(adapter);
        }

        showBackgroundImage();

        return view;
    }

    private void showBackgroundImage() {
        // The background view is looked up in the activity's whole view tree, not in this
        // fragment's own layout.
        final ImageView backgroundView = (ImageView)((TransitMapActivity)getActivity()).findViewById(R.id.search_background);

        if (backgroundView != null) {
            // The screenshot is requested only while the background is hidden; the callback shows
            // it, so later view creations reuse the existing image instead of capturing again.
            if (backgroundView.getVisibility() != View.VISIBLE)
            {
                ((TransitMapActivity) getActivity()).takeScreenshot(new TransitMapActivity.ScreenshotCallback() {
                    @Override
                    public void onBitmapReady(BitmapDrawable bitmapDrawable) {
                        backgroundView.setImageDrawable(bitmapDrawable);
                        backgroundView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows are query strings; clicks can only happen when the adapter was set, which is only
        // when the history had entries.
        String selectedText = (String)this.getListAdapter().getItem(position);
        ((TransitMapActivity)getActivity()).searchAndFocus(selectedText);

    }
}
