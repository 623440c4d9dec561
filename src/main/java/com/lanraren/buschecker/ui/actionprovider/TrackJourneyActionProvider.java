/*
 * Shows a toolbar button that toggles a drop-down TrackJourneyPopupWindow and flips an expand
 * arrow to match. The popup is created lazily by getPopupWindow, the one place that wires up its
 * dismiss listener and its button callbacks. Those callbacks are passed on to this provider's
 * listener. setJourneyTracker and hideDropDown also go through getPopupWindow, so they create the
 * popup if it doesn't exist yet. onDestroy detaches the listener and drops the popup, so the next
 * use builds a new one.
 */
package com.lanraren.buschecker.ui.actionprovider;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanraren.resources.R;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.journeytracking.JourneyTracker;

public class TrackJourneyActionProvider extends ActionProvider {
    private static final String LOG_TAG = TrackJourneyActionProvider.class.getSimpleName();

    private Context mContext;
    private ImageView expandArrowImageView;
    private View mActionView;
    TrackJourneyActionProviderListener mListener;
    /**
     * Null until first needed, and null again after onDestroy.
     */
    TrackJourneyPopupWindow mPopupWindow = null;

    public interface TrackJourneyActionProviderListener {
        void onClickStartPauseButton(TrackJourneyActionProvider provider);

        void onClickOptionsButton(TrackJourneyActionProvider provider);
    }

    public TrackJourneyActionProvider(Context context) {
        super(context);
        mContext = context;
    }

    public void setJourneyTracker(JourneyTracker journeyTracker) {
        getPopupWindow().setJourneyTracker(journeyTracker);
    }

    public void hideDropDown() {
        getPopupWindow().dismiss();
    }

    @Override
    public View onCreateActionView() {
        return onCreateActionView(null);
    }

    @Override
    public View onCreateActionView(MenuItem forItem) {

        LayoutInflater layoutInflater = ((LayoutInflater) MyApplication.instance.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // The action view is inflated only once and reused on later calls, so its click listener
        // is attached once.
        if (mActionView == null) {

            mActionView = layoutInflater
                    .inflate(R.layout.trackjourney_actionview_layout, null);

            Button button = (Button) mActionView.findViewById(R.id.trackjourneyactionprovider_mainButton);
            expandArrowImageView = (ImageView) mActionView.findViewById(R.id.trackjourneyactionprovider_expandImageView);

            button.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Set to the "less" arrow even when the tap closes the popup; the dismiss then
                    // fires the dismiss listener, which sets it back to "more".
                    expandArrowImageView.setImageResource(R.drawable.ic_expand_less_white_24dp);

                    if (getPopupWindow().isShowing()) {
                        getPopupWindow().dismiss();
                    } else {
                        getPopupWindow().showAsDropDown(mActionView);
                    }
                }
            });
        }

        return mActionView;
    }

    /**
     * Drops the listener and the popup so that a later getPopupWindow() builds a fresh one; the
     * popup is dismissed first.
     */
    public void onDestroy() {
        setListener(null);
        if (mPopupWindow != null) {
            // Clearing the dismiss listener first keeps the dismiss below from touching the arrow
            // icon.
            mPopupWindow.setOnDismissListener(null);
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    TrackJourneyPopupWindow getPopupWindow() {
        if (mPopupWindow == null) {
            mPopupWindow = new TrackJourneyPopupWindow(mContext);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs however the popup is closed, so the arrow goes back to "more" each time
                    // it closes.
                    expandArrowImageView.setImageResource(R.drawable.ic_expand_more_white_24dp);
                }
            });
            mPopupWindow.addListener(new TrackJourneyPopupWindow.TrackJourneyPopupWindowListener() {
                @Override
                public void onClickStartPauseButton() {
                    TrackJourneyActionProvider.this.onClickStartPauseButton();
                }

                @Override
                public void onClickOptionsButton() {
                    TrackJourneyActionProvider.this.onClickOptionsButton();
                }

                @Override
                public void onForceShown() {
                    // The popup reports when it was shown without a tap on this button, so the
                    // arrow switches to "less" to match.
                    expandArrowImageView.setImageResource(R.drawable.ic_expand_less_white_24dp);
                }
            });
        }

        return mPopupWindow;
    }

    public void onClickStartPauseButton() {
        // The listener is called directly, so one must be set while the popup's buttons can be
        // pressed; onDestroy clears it.
        mListener.onClickStartPauseButton(TrackJourneyActionProvider.this);
    }

    public void onClickOptionsButton() {
        mListener.onClickOptionsButton(TrackJourneyActionProvider.this);
    }

    public TrackJourneyActionProviderListener getListener() {
        return mListener;
    }

    public void setListener(TrackJourneyActionProviderListener listener) {
        this.mListener = listener;
    }


}
