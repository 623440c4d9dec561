/*
 * Lists the user's favourite places from the favourite-stop content URI in display order, with a
 * separate row for adding a home place when none exists. Each load replaces placePoints, which
 * drives the add-home row, the adapter and the menu. The menu switches between a browse state
 * (edit, add) and an edit state (done, clear). In the edit state rows can be dragged, and the new
 * order is written to FavouritesStore when editing ends, including on pause. Choosing a route or
 * place from the screens started here finishes this activity with a result code for the caller.
 */
package com.lanraren.buschecker.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.lanraren.android.util.collections.Predicate;
import com.lanraren.resources.R;
import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.collections.CollectionUtils;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.content.mapping.PlacePointMapper;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.storage2.BalloonTips;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.ui.agency.HomePlaceFactory;
import com.lanraren.buschecker.ui.agency.PlacePointActions;
import com.lanraren.buschecker.ui.adapter.BusStopRowViewHolder;
import com.lanraren.buschecker.ui.adapter.PlacePointAdapter;
import com.lanraren.buschecker.ui.adapter.PlacePointListener;
import com.lanraren.buschecker.ui.fragment.UserDefinedPlacePointAskNameFragment;
import com.lanraren.ui.ListActivityBase;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Show a list of PlacePoints the user has selected as favourites
 * - user can click the item to open its details
 * - the list order can be changed in edit mode
 */
public class FavoritesActivity
        extends
        ListActivityBase
        implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener,
        PlacePointListener,
        UserDefinedPlacePointAskNameFragment.UserDefinedPlacePointAskNameListener,
        DragSortListView.DropListener
{
    private static final String TAG = FavoritesActivity.class.getSimpleName();
    private PlacePointAdapter adapter;
    private ViewGroup addHomeContainer;
    private DragSortListView listView2;
    /**
     * True between enterEditMode and exitEditMode; also forced false by the menu when only a home
     * point (or nothing) is loaded, and by clearFavorites.
     */
    private boolean editMode;
    /**
     * Latest rows from the loader; hasHomePoint and hasNonHomeFavorites answer from this list, not
     * from the adapter.
     */
    private List<PlacePoint> placePoints = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        placePoints = new ArrayList<>();

        setContentView(R.layout.favoritesactivity);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayUseLogoEnabled(false);
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        addHomeContainer = (ViewGroup) findViewById(R.id.addHomeLayout);
        addHomeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLocationSelection();
            }
        });

        setupHomeRow();


        // The adapter starts empty; onLoadFinished fills it.
        adapter = new PlacePointAdapter(this, new ArrayList<PlacePoint>());
        adapter.setShowDetails(true);
        setListAdapter(adapter);

        listView2 = (DragSortListView) getListView();
        getListView().setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter and drop listeners are attached here and detached in onPause, so drag events
        // arrive only while the screen is in front.
        adapter.addListener(this);
        listView2.setDropListener(FavoritesActivity.this);

        getSupportLoaderManager().initLoader(100, null, this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs before the listeners are detached, so an edit in progress is stored when the user
        // leaves.
        exitEditMode();     // will also persist order changes

        listView2.setDropListener(null);
        adapter.removeListener(this);
    }


    private boolean hasHomePoint() {
        // True if any loaded place is marked as home; a null list counts as no home.
        return placePoints != null && CollectionUtils.anyMatch(placePoints, new Predicate<PlacePoint>() {
            @Override
            public boolean apply(PlacePoint t) {
                return t.isHome();
            }
        });
    }

    protected void openLocationSelection() {
        UserDefinedLocationSelectionActivity.startWithLastPlace(this);
    }

    /**
     * Show the options for a place; when a route is chosen, return it to the caller.
     */
    @Override
    public void onPlaceClicked(PlacePoint place) {
        PlacePointActions.showPlaceOptions(this,
                place,
                new PlacePointActions.RouteChosenListener() {
                    @Override
                    public void onRouteChosen(Intent intent) {
                        // A chosen route is returned with result code 11, and the activity closes
                        // at once.
                        setResult(11, intent);
                        finish();
                    }
                });
    }

    /**
     * Opens the details of the clicked item in the favourite list view.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlacePointActions.openPlaceInfo(this, adapter.getItem(position));
    }


    /**
     * Pass successful results of started activities back to the caller
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results from requests 5000 and 5001 are forwarded, as result codes 10 and 12
        // with the same data; any other request, or a cancel, leaves this screen open.
        switch (requestCode) {

            case 5000: {
                if (resultCode == RESULT_OK) {
                    setResult(10, data);
                    finish();
                }
                break;
            }

            case 5001: {
                if (resultCode == RESULT_OK) {
                    setResult(12, data);
                    finish();
                }
                break;
            }
        }
    }

    void toggleEditMode() {
        if (editMode) {
            exitEditMode();
        } else {
            enterEditMode();
        }
        // Rebuilds the menu so edit/add and done/clear swap to match the new mode.
        invalidateOptionsMenu();
    }

    void enterEditMode() {
        // Guarded so a repeated call doesn't restart editing; the tip itself is shown once through
        // BalloonTips.
        if (!editMode) {
            adapter.startEditing();
            editMode = true;

            BalloonTips.getInstance().showBalloonOnce(this, BalloonTips.BalloonTip.FirstFavoritesEdit);
        }
    }

    void exitEditMode() {
        // saveOrder runs on every call, even outside edit mode; the order goes to FavouritesStore
        // only when editing was active.
        adapter.saveOrder();
        if (editMode) {
            FavouritesStore.addFavourites(this, adapter.getEditedPoints());
            adapter.stopEditing();
            editMode = false;
        }
    }

    // always ask the user if they want to delete a favourite
    @Override
    public void onNameChanged(final String code) {
        // Asks before removing the favourite with the reported code; choosing no just closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.fave_stops_ask_delete_single)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        FavouritesStore.removeFavourite(FavoritesActivity.this, code);
                    }
                })
                .setNegativeButton(R.string.no, null)
        ;

        builder.create().show();
    }

    @Override
    public void drop(int from, int to) {
        // Logged only when debug flags are on.
        if (DebugFlags.enabled) {
            Log.d(TAG, "Drop from " + from + "  to " + to);
        }

        // Only the adapter's order changes here; it reaches the store when exitEditMode runs.
        adapter.movePlace(from, to);
    }

    void requestClearAll() {
        showClearConfirmation();
    }

    private void showClearConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.fave_stops_ask_clear)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        clearFavorites();       // clear items and turn off edit mode
                    }
                })
                .setNegativeButton(R.string.no, null)
        ;

        builder.create().show();
    }

    void clearFavorites() {
        // Home favourites are kept; the flag is reset directly, without exitEditMode storing the
        // adapter's order.
        FavouritesStore.clearNonHomeFavourites(this);
        if (editMode) {
            adapter.stopEditing();
        }
        editMode = false;
    }

    private boolean hasNonHomeFavorites() {
        boolean result = false;
        if (placePoints != null) {
            int size = placePoints.size();
            // Examples: 0 places gives false; 1 place that is home gives false; 1 place that is
            // not home gives true; 2 places including a home gives true.
            result = size != 0 && !((1 == size && hasHomePoint()));
        }
        return result;
    }

    private void setupHomeRow() {
        // Bound once in onCreate with a freshly created home place; the row's visibility is set
        // later by onLoadFinished.
        PlacePoint homePlace = HomePlaceFactory.createHomePlace(this);

        PlacePointAdapter.bindHomePlace(this, new BusStopRowViewHolder(addHomeContainer), homePlace);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.favoritesactivitymenu, menu);

        MenuItem mnuFaves_Edit = menu.findItem(R.id.mnuFaves_Edit);
        MenuItem mnuFaves_Done = menu.findItem(R.id.mnuFaves_Done);
        MenuItem mnuFaves_Clear = menu.findItem(R.id.mnuFaves_Clear);
        MenuItem mnuFaves_Add = menu.findItem(R.id.mnuFaves_Add);

        boolean hasNonHome = hasNonHomeFavorites();
        // With no non-home favourites there is nothing to edit, so edit mode is cancelled and only
        // add is offered; e.g. a list holding just the home place shows only add.
        if (hasNonHome) {
            mnuFaves_Edit.setVisible(!editMode);
            mnuFaves_Add.setVisible(!editMode);
            mnuFaves_Done.setVisible(editMode);
            mnuFaves_Clear.setVisible(editMode);
        } else {
            // No faves, or only home. Show just 'add'
            editMode = false;
            mnuFaves_Edit.setVisible(false);
            mnuFaves_Done.setVisible(false);
            mnuFaves_Clear.setVisible(false);
            mnuFaves_Add.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including Up, goes back; the superclass result is returned in every
        // case.
        if (item.getItemId() == R.id.mnuFaves_Clear) {
            requestClearAll();
        } else if (item.getItemId() == R.id.mnuFaves_Edit) {
            toggleEditMode();
        } else if (item.getItemId() == R.id.mnuFaves_Done) {
            toggleEditMode();
        } else if (item.getItemId() == R.id.mnuFaves_Add) {
            showAddDialog();
        } else {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showAddDialog() {
        // onNameEntered and onCancelled below implement this fragment's listener interface.
        new UserDefinedPlacePointAskNameFragment().show(getSupportFragmentManager(), "ask_frag_tag");
    }

    @Override
    public void onNameEntered(String nameOfPlace) {
        // The entered name is passed on as the primary code of the new place.
        UserDefinedLocationSelectionActivity.startWithPrimaryCode(this, nameOfPlace);
    }

    @Override
    public void onCancelled() {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // All columns of every favourite, ordered by display_order so the list follows the saved
        // order.
        CursorLoader ldr = new CursorLoader(
                this,
                TransitDataContract.FavouriteStop.CONTENT_URI,
                null,
                null,
                null,
                "display_order ASC");

        return ldr;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        // A null cursor leaves the list, the adapter and the menu unchanged.
        if (cursor != null) {
            placePoints = PlacePointMapper.readAll(cursor);

            // don't show this unless there is no HOME point
            addHomeContainer.setVisibility(hasHomePoint() ? View.GONE : View.VISIBLE);

            adapter.setPlaces(placePoints);

            // Menu visibility depends on placePoints, so the menu is rebuilt after each load.
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
