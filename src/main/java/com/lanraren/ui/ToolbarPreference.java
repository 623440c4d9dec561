/*
 * Preference whose view is a toolbar showing the preference's title, with a back arrow that closes
 * the enclosing preference screen's dialog.
 */
package com.lanraren.ui;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;

public class ToolbarPreference extends Preference {
    public ToolbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Clearing the parent's padding lets the toolbar fill the row edge to edge.
        parent.setPadding(0, 0, 0, 0);
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutView = inflater.inflate(
                R.layout.toolbarpreference_toolbar_layout, parent, false);
        Toolbar toolbar = (Toolbar)layoutView.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_small_back_white_36dp);
        toolbar.setTitle(this.getTitle());

        // Toolbar elevation is only set on Lollipop and later, so older versions get a flat
        // toolbar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(MyApplication.instance.getResources().getDimensionPixelSize(R.dimen.actionbar_default_elevation));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the preference carrying this preference's own key and casts it to
                // PreferenceScreen, so that key must name the screen whose dialog holds this
                // toolbar.
                PreferenceScreen screen = (PreferenceScreen) getPreferenceManager().findPreference(getKey());
                screen.getDialog().dismiss();
            }
        });

        return layoutView;
    }
}
