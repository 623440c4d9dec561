/*
 * Lists journey plans from two registries, the plan history and the plan store, in a drag-sortable
 * list with an optional section header, and lets the user reorder, delete or clear history entries
 * or move a plan between the registries. Tapping a plan copies its origin and destination into the
 * shared directions request and finishes the activity with RESULT_OK. Listeners are attached in
 * onResume and detached in onPause. Every registry change is followed by refresh() or
 * reloadLists(), which rebuild the adapter and recompute the options menu. The editing flag, the
 * adapter's edit mode and the Edit/Done/Clear menu items are switched together.
 */
package com.lanraren.buschecker.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.internal.JourneyPlanSummary;
import com.lanraren.buschecker.storage2.JourneyPlanRegistry;
import com.lanraren.buschecker.ui.adapter.JourneyPlanAdapter;
import com.lanraren.buschecker.ui.adapter.JourneyPlanListener;
import com.lanraren.res.R;
import com.lanraren.ui.FragmentBase;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class DirectionsFavoritesFragment extends FragmentBase
        implements AdapterView.OnItemClickListener, JourneyPlanListener, DragSortListView.DropListener {

    /**
     * Holds both plan lists and is also the source of the favourite and delete callbacks this
     * fragment listens to.
     */
    private JourneyPlanAdapter adapter;
    private TextView headerText;
    private View headerView;
    private DragSortListView listView;
    private View emptyAdvice;
    /**
     * True while the adapter is in edit mode; onPrepareOptionsMenu reads it to choose which menu
     * items to show.
     */
    private boolean editing;

    /**
     * The request is the journey planner's shared object, and onItemClick mutates it in place
     * rather than passing a copy back.
     */
    private static DirectionsRequest getRequest() {
        return MyApplication.instance.getDataSource().getJourneyPlanner().getRequest();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View favoritesView = inflater.inflate(R.layout.directions_favorites_fragment, container, false);
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        listView = (DragSortListView) favoritesView.findViewById(R.id.favoritesListView);
        headerView = inflater.inflate(R.layout.directions_favorites_section_header, listView, false);
        headerText = (TextView) headerView.findViewById(R.id.textView);
        // The header is added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        listView.addHeaderView(headerView);

        adapter = new JourneyPlanAdapter(getActivity());
        listView.setAdapter(adapter);
        emptyAdvice = favoritesView.findViewById(R.id.emptyListsAdvice);

        return favoritesView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Callbacks are registered only while resumed. refresh() runs on every resume so the lists
        // pick up registry changes made elsewhere.
        adapter.addListener(this);
        listView.setOnItemClickListener(this);
        listView.setDropListener(this);

        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.removeListener(this);
        listView.setOnItemClickListener(null);
        listView.setDropListener(null);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem mnuEdit = menu.findItem(R.id.mnuFaves_Edit);
        MenuItem mnuDone = menu.findItem(R.id.mnuFaves_Done);
        MenuItem mnuClear = menu.findItem(R.id.mnuFaves_Clear);

        // With no favourites, all three items are hidden. Otherwise Edit shows outside edit mode,
        // and Done and Clear show inside it.
        if (adapter.getFavouriteCount() == 0) {
            mnuEdit.setVisible(false);
            mnuDone.setVisible(false);
            mnuClear.setVisible(false);
        } else {
            mnuEdit.setVisible(!editing);
            mnuDone.setVisible(editing);
            mnuClear.setVisible(editing);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Edit and Done both call toggleEditing, so the current editing flag decides which way it
        // switches. The result still comes from super.
        if (id == R.id.mnuFaves_Edit) {
            toggleEditing();
        } else if (id == R.id.mnuFaves_Done) {
            toggleEditing();
        } else if (id == R.id.mnuFaves_Clear) {
            confirmClear();
        } else if (id == android.R.id.home) {
            getActivity().onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void toggleEditing() {
        if (editing) {
            stopEditing();
        } else {
            startEditing();
        }
    }

    private void startEditing() {
        adapter.enableEditMode();
        editing = true;
        // Invalidating makes the framework call onPrepareOptionsMenu again, which swaps Edit for
        // Done and Clear.
        getActivity().invalidateOptionsMenu();
    }

    private void stopEditing() {
        adapter.disableEditMode();
        editing = false;
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The dialog cannot be cancelled by back or by touching outside it. Only Yes clears; No has no
     * listener and just dismisses.
     */
    private void confirmClear() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog
                .setMessage(R.string.fave_plans_ask_clear)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearFavourites();
                    }
                })
                .setNegativeButton(R.string.no, null);
        AlertDialog confirmDialog = dialog.create();
        confirmDialog.show();
    }

    /**
     * Only the history registry is cleared; plans in the store stay.
     */
    private void clearFavourites() {
        JourneyPlanRegistry.getPlanHistory().clear();
        refresh();
    }

    @Override
    public void onFavouriteClicked(JourneyPlanAdapter source, View view, JourneyPlanSummary journeyPlan) {
        // The plan is removed from one registry before it is added to the other, so it is never in
        // both. A false isFavourite moves it store → history, and true moves it history → store.
        if (!journeyPlan.isFavourite) {
            JourneyPlanRegistry.getPlanStore().removePlan(journeyPlan);
            JourneyPlanRegistry.getPlanHistory().addPlan(journeyPlan);
        } else {
            JourneyPlanRegistry.getPlanHistory().removePlan(journeyPlan);
            JourneyPlanRegistry.getPlanStore().addPlan(journeyPlan);
        }
        refresh();
    }

    /**
     * The header is hidden when the adapter's section title is null or empty. The empty advice
     * shows only when the adapter has no items.
     */
    protected void refresh() {
        reloadLists();
        String sectionTitle = adapter.getSectionTitle();
        if (TextUtils.isEmpty(sectionTitle)) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            headerText.setText(sectionTitle);
        }
        emptyAdvice.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * History is passed first, then the store. An empty history leaves edit mode, which also
     * invalidates the menu; otherwise the menu is only invalidated so its visibility is
     * recomputed.
     */
    protected void reloadLists() {
        List<JourneyPlanSummary> historyPlans = JourneyPlanRegistry.getPlanHistory().getPlans();
        List<JourneyPlanSummary> savedPlans = JourneyPlanRegistry.getPlanStore().getPlans();
        adapter.setJourneys(historyPlans, savedPlans);

        if (historyPlans.size() == 0) {
            stopEditing();
        } else {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onDeleteClicked(JourneyPlanAdapter source, final JourneyPlanSummary summary) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog
                .setMessage(R.string.fave_plans_ask_delete_single)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletion touches only the history registry, and only after the user
                        // confirms.
                        JourneyPlanRegistry.getPlanHistory().removePlan(summary);
                        refresh();
                    }
                })
                .setNegativeButton(R.string.no, null);
        AlertDialog confirmDialog = dialog.create();
        confirmDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // After addHeaderView, the parent's adapter is ListView's header-wrapping adapter, so
        // position counts the header row. Tapping the header gives a null item and is ignored.
        JourneyPlanSummary summary = (JourneyPlanSummary) parent.getAdapter().getItem(position);
        if (summary != null) {
            DirectionsRequest request = getRequest();
            request.origin = summary.origin;
            request.destination = summary.destination;
            // No intent data is returned; the caller reads origin and destination from the shared
            // request.
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void drop(int from, int to) {
        // Only reloadLists runs here, not refresh, so the header text and empty advice are left as
        // they were.
        JourneyPlanRegistry.getPlanHistory().move(from, to);
        reloadLists();
    }
}
