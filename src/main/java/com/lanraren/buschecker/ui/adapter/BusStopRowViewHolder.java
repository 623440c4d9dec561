/*
 * Holds direct references to the child views of one bus stop row, found once from the row's root
 * view so later code can read or change them without searching the view tree again. All fields are
 * final and assigned only in the constructor, and they are protected so code in this package and
 * subclasses can reach them.
 */
package com.lanraren.buschecker.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.res.R;
import com.lanraren.widgets.PlacePointTypeIndicatorView;

public class BusStopRowViewHolder {
    protected final PlacePointTypeIndicatorView placeIcon;
    protected final FrameLayout markerColumn;
    protected final TextView nameLabel;
    protected final TextView towardsLabel;
    protected final TextView routesLabel;
    protected final TextView indicatorLabel;
    protected final TextView distanceLabel;
    protected final ImageView routesButton;
    protected final ImageView deleteButton;
    protected final ImageView dragHandle;
    protected final ViewGroup editButtons;
    protected final ViewGroup textLabels;
    protected final EditText stopNameEdit;
    protected final ImageView disabledDragHandle;


    /**
     * Each lookup searches the given row view by id. If the layout has no view with that id,
     * findViewById returns null and the cast passes, so the field is null. A view of another type
     * with that id makes the cast throw ClassCastException.
     */
    public BusStopRowViewHolder(View view) {
        placeIcon = (PlacePointTypeIndicatorView) view.findViewById(R.id.placePointIcon);
        markerColumn = (FrameLayout) view.findViewById(R.id.busstoprow_markercolumn);
        nameLabel = (TextView) view.findViewById(R.id.busstoprow_name);
        towardsLabel = (TextView) view.findViewById(R.id.busstoprow_towards);
        routesLabel = (TextView) view.findViewById(R.id.busstoprow_routes);
        indicatorLabel = (TextView) view.findViewById(R.id.busstoprow_indicator);
        distanceLabel = (TextView) view.findViewById(R.id.busstoprow_lblDistance);
        routesButton = (ImageView) view.findViewById(R.id.busstoprow_btnRoutes);
        deleteButton = (ImageView) view.findViewById(R.id.busstoprow_btnDelete);
        dragHandle = (ImageView) view.findViewById(R.id.dslv_handle);
        editButtons = (ViewGroup) view.findViewById(R.id.busstoprow_editButtons);
        textLabels = (ViewGroup) view.findViewById(R.id.busstoprow_textLabels);
        stopNameEdit = (EditText) view.findViewById(R.id.busstoprow_stopNameEditText);
        disabledDragHandle = (ImageView) view.findViewById(R.id.disabledDslvHandle);
    }
}
