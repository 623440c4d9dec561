/*
 * Shows a toolbar action button with a count badge and, when the count is positive, a drop-down
 * list of the journeys held in the app's journey planner response. setBadgeCount stores the count
 * and refreshes the badge views that onCreateActionView inflates. The button's click either
 * reports "no data" to the listener or opens the drop-down. The drop-down passes the chosen
 * journey, or a press on its return-journey or new-journey button, to the same listener and then
 * closes itself. The listener is optional, and every callback is skipped when none is set.
 */
package com.lanraren.buschecker.ui.actionprovider;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.widget.ListPopupWindow;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraren.resources.R;
import com.lanraren.android.util.display.UnitConverter;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.Journey;
import com.lanraren.buschecker.ui.adapter.JourneyListAdapter;

import java.util.List;

public class PlanJourneyActionProvider extends ActionProvider {
    private static final String LOG_TAG = PlanJourneyActionProvider.class.getSimpleName();

    private Context mContext;
    /**
     * Optional receiver of all four click events; each call site checks it for null before calling
     * it.
     */
    PlanJourneyActionProviderListener mListener;
    /**
     * Set by onCreateActionView and null until the action view exists, which makes
     * configureBadgeView do nothing before then.
     */
    private View mBadgeView;
    private TextView mBadgeTextView;
    /**
     * Null and zero are treated alike: the badge is hidden, and the button reports no data instead
     * of opening the list.
     */
    private Integer mBadgeCount;


    public interface PlanJourneyActionProviderListener {
        void onClickNoData(PlanJourneyActionProvider provider);

        void onClickJourney(PlanJourneyActionProvider provider, Journey journey);

        void onClickReturnJourneyButton(PlanJourneyActionProvider planJourneyActionProvider);

        void onClickNewJourneyButton(PlanJourneyActionProvider planJourneyActionProvider);
    }

    public PlanJourneyActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    public PlanJourneyActionProviderListener getListener() {
        return mListener;
    }

    public void setListener(PlanJourneyActionProviderListener listener) {
        this.mListener = listener;
    }

    /**
     * Can be called before the action view exists; the count is kept and applied when
     * onCreateActionView calls configureBadgeView.
     */
    public void setBadgeCount(Integer badgeCount) {
        mBadgeCount = badgeCount;
        configureBadgeView();
    }

    void configureBadgeView() {
        if (mBadgeView != null) {
            if ((mBadgeCount == null) || (mBadgeCount == 0)) {
                // INVISIBLE rather than GONE, so the badge keeps its layout space and the button
                // does not shift when the count changes.
                mBadgeView.setVisibility(View.INVISIBLE);
            } else {
                mBadgeView.setVisibility(View.VISIBLE);
                mBadgeTextView.setText(String.valueOf(mBadgeCount));
            }
        }
    }

    @Override
    public View onCreateActionView() {
        return onCreateActionView(null);
    }

    @Override
    public View onCreateActionView(MenuItem forItem) {

        // A new view is inflated on every call and the badge fields are repointed to it, so only
        // the most recently created view gets later badge updates.
        final View actionView = ((LayoutInflater) MyApplication.instance.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.planjourney_actionview_layout, null);

        ImageButton button = (ImageButton) actionView.findViewById(R.id.planjourneyactionprovider_mainButton);

        mBadgeView = actionView.findViewById(R.id.planjourneyactionprovider_badgeLayout);
        mBadgeTextView = (TextView) actionView.findViewById(R.id.planjourneyactionprovider_txtBadgeNumber);
        // Applies any count that was set before this view existed.
        configureBadgeView();

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if ((mBadgeCount == null) || (mBadgeCount == 0)) {
                    if (mListener != null) {
                        mListener.onClickNoData(PlanJourneyActionProvider.this);
                    }
                } else {
                    // The list shown comes from the journey planner, not from mBadgeCount, so a
                    // positive badge with no stored journeys opens nothing.
                    showJourneysMenuDropDown(actionView);
                }

            }
        });

        return actionView;
    }

    protected void showJourneysMenuDropDown(View anchorView) {

        // Both the response and its journeys list are checked for null, and an empty list also
        // shows nothing.
        if ((MyApplication.instance.getDataSource().getJourneyPlanner().getResponse() != null) &&
                (MyApplication.instance.getDataSource().getJourneyPlanner().getResponse().journeys != null)) {

            List<Journey> journeyList = MyApplication.instance.getDataSource().getJourneyPlanner().getResponse().journeys;
            if (journeyList.size() >= 1) {

                final ListPopupWindow popupWindow = new ListPopupWindow(mContext);

                popupWindow.setModal(true);
                popupWindow.setAnchorView(anchorView);
                popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);

                // todo magic numbers - refactor

                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                float screenWidthDp = metrics.widthPixels /  metrics.density;

                // Width in dp: 400 by default, or the screen width less 40 on screens narrower
                // than that. For example, 1080 px at density 3 gives 360 dp, so the popup is 320
                // dp wide before conversion to pixels.
                float maxWidth = 400;

                if (maxWidth > screenWidthDp) {
                    maxWidth = screenWidthDp - 40;
                }

                popupWindow.setWidth((int) UnitConverter.dpToPx(mContext, maxWidth));
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setAdapter(new JourneyListAdapter(mContext, journeyList));
                popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long l) {

                        // Positions below the header count belong to header views, which have no
                        // journey; such taps are ignored and leave the popup open.
                        if (position >= ((ListView) parent).getHeaderViewsCount()) {

                            Journey journey = (Journey) parent.getAdapter().getItem(position);

                            if (mListener != null) {
                                mListener.onClickJourney(PlanJourneyActionProvider.this, journey);
                            }

                            popupWindow.dismiss();
                        }
                    }
                });

                // create the 'prompt' view

                final View promptView = ((LayoutInflater) MyApplication.instance.getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.planjourney_menu_dropdown_prompt_layout, null);

                // The prompt sits below the list (see the prompt position set later) and holds the
                // return-journey and new-journey buttons; each one notifies the listener, then
                // dismisses the popup.
                Button returnJourneyButton = (Button) promptView.findViewById(R.id.planjourney_menu_dropdown_btnReturnJourney);
                returnJourneyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickReturnJourneyButton(PlanJourneyActionProvider.this);
                        }
                        popupWindow.dismiss();
                    }
                });

                Button newJourneyButton = (Button) promptView.findViewById(R.id.planjourney_menu_dropdown_btnNewJourney);
                newJourneyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickNewJourneyButton(PlanJourneyActionProvider.this);
                        }
                        popupWindow.dismiss();
                    }
                });

                popupWindow.setPromptView(promptView);
                popupWindow.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);

                popupWindow.show();
            }
        }
    }

}
