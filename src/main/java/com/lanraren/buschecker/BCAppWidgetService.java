/*
 * Keeps home-screen widgets showing a favourite stop and its upcoming arrivals. Each start
 * command, and each change to the favourites content, rebuilds every known widget with a full
 * update from updateWidgets. A user-initiated command then starts an asynchronous fetch: either a
 * resource-status request answered by a local broadcast, or an arrivals fetch answered through a
 * listener. Each result is applied later as a partial update on top of that full update. The
 * widget ids from the last command are kept in a field that the observer path also uses, and the
 * provider's stored favourite index picks which stop each widget shows.
 */
package com.lanraren.buschecker;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.buschecker.content.TransitDataContract;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.StopBoardRow;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.markers.ImageUtils;
import com.lanraren.buschecker.markers.TimeHelper;
import com.lanraren.buschecker.providers.TransitArrivalsWebFetcher;
import com.lanraren.buschecker.providers.TransitArrivalsWebFetcherListener;
import com.lanraren.buschecker.service.ResourceStatusFetcherService;
import com.lanraren.buschecker.storage2.FavouritesStore;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.activity.ValidationActivity;
import com.lanraren.shared.R;

import java.util.Date;
import java.util.List;

/*
	Updates each widget instance in response to commands from the provider.

	Arrivals come from TransitArrivalsWebFetcher, resource status from ResourceStatusFetcherService.
*/
public class BCAppWidgetService extends Service {
	private static final String TAG = BCAppWidgetService.class.getSimpleName();

	/**
	 * Registered in onCreate and removed in onDestroy, then set to null, which the null check in
	 * onDestroy relies on.
	 */
	private ContentChangeObserver observer;
	/**
	 * Ids from the most recent start command; content changes reuse them, so a change that arrives
	 * before any command updates nothing.
	 */
	private int[] appWidgetIds;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; work comes in through start commands and the favourites observer.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The main-looper handler delivers onChange on the main thread, the same thread
		// onStartCommand runs on, so both paths into updateWidgets share that thread.
		observer = new ContentChangeObserver(new Handler(Looper.getMainLooper()));
		// Passing true also reports changes to URIs below the favourites URI, so any change there
		// triggers a refresh.
		getContentResolver().registerContentObserver(TransitDataContract.Favourite.CONTENT_URI, true, observer);
	}

	@Override
	public void onDestroy() {
		if(observer != null) {
			getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// Waits for app initialization before preferences and favourites are read.
			MyApplication.instance.blockUntilInitialized();

			// Replaces the stored ids; a missing extra gives null, which makes updateWidgets do
			// nothing.
			appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

			// Only a user-initiated command leads to a network fetch; otherwise the widget shows a
			// tap-for-times prompt.
			boolean userInitiated = intent.getBooleanExtra(BCAppWidgetProvider.EXTRA_USER_INITIATED, false);
			updateWidgets(userInitiated);
		}
		// Not restarted if killed; widgets are rebuilt on the next command from the provider.
		return START_NOT_STICKY;
	}

	/**
	 * Refreshes all widgets without fetching whenever the favourites content changes, so added,
	 * removed or reordered stops show up at once.
	 */
	protected class ContentChangeObserver extends ContentObserver {
		public ContentChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Passing false keeps this refresh in the tap-for-times state, so observer events
			// never start a fetch.
			updateWidgets(false);
		}
	}

	/**
	 * Builds and pushes a fresh RemoteViews for each widget id. Each full push replaces the whole
	 * widget, so every branch must set all the click handlers it needs. Does nothing when no ids
	 * have been received yet.
	 */
	private void updateWidgets(boolean userInitiated) {
		// Widget IDs passed from the provider
		if(appWidgetIds != null) {
			if (DebugFlags.enabled) {
				Log.i(TAG, String.format("OnStart called, with %d appWidgetIDs:", appWidgetIds.length));
				for (int i = 0; i < appWidgetIds.length; i++) {
					Log.i(TAG, String.format("ID: %d", appWidgetIds[i]));
				}
			}

			// Go through each instance id
			for (int i = 0; i < appWidgetIds.length; i++) {
				int currentWidgetId = appWidgetIds[i];

				// A fresh RemoteViews for each widget, so settings made for one id never carry
				// over to another.
				RemoteViews views = createRemoteViews(this);

				// When the bc_invalid preference is set, every other step is skipped: only the
				// message and the body's refresh tap handler are set.
				if(MyApplication.instance.getPreferences().getBoolean("bc_invalid", false)) {
					showStatusMessage(this, views, currentWidgetId, this.getString(R.string.trial_expired_dialog_title), false, true);
				}
				else {


					// May reset the stored index if it points past the end of the favourites list.
					StopEntry entry = loadStopForWidget(this, currentWidgetId);

					if(entry == null) {
						// Passing true clears the stop name and icon; no refresh handler is added
						// because setValidationClickIntent sets the body's handler next.
						showStatusMessage(this, views, currentWidgetId, this.getString(R.string.widget_add_faves), true, false);

						// Tapping opens the validation screen
						setValidationClickIntent(currentWidgetId, views);
						// Both buttons are shown disabled, and no navigation handlers are set
						// because there is no stop to move between.
						setNavigationButtons(this, views, false, false);
					} else {

						showStop(this, views, entry);

						// Tapping the stop opens it on the map
						setStopClickIntent(currentWidgetId, entry.stop, views);

						if(userInitiated) {
							// Shows the spinner in the full update; the asynchronous result hides
							// it later in a partial update.
							setLoading(this, views, true);

							// Stop if the app failed to initialize
							if(!MyApplication.instance.blockUntilInitialized()) {
								if(DebugFlags.enabled) { Log.e(TAG, "AppWidgetService:OnStart: Bailing out - app did not initializeAsync OK"); }
								return;
							}


							// Stops flagged with resource status get a status text from the other
							// service instead of an arrivals board.
							if(entry.stop.hasResourceStatus) {
								fetchResourceStatus(this, currentWidgetId, entry.stop);
							} else {
								fetchArrivals(this, currentWidgetId, entry.stop);
							}
						} else {
							// The spinner is hidden because no fetch follows.
							setLoading(this, views, false);

							// Not fetching; prompt the user to tap for times
							setNavigationClickIntents(currentWidgetId, views);
							// Passing true adds the refresh handler, so the next tap on the body
							// sends the provider an update action for this id.
							showStatusMessage(this, views, currentWidgetId, this.getString(R.string.widget_tap_for_times), false, true);
						}
					}
				}

				// A full update replaces everything the widget showed before; fetch results are
				// applied afterwards as partial updates on top of it.
				pushWidgetUpdate(currentWidgetId, views);
			}
		}
	}

	/**
	 * Pairs the chosen favourite with whether it is the first or last in the list, which decides
	 * which navigation buttons are enabled.
	 */
	protected static class StopEntry {
		public final TransitStop stop;
		public final boolean isFirst;
		public final boolean isLast;

		public StopEntry(TransitStop stop, boolean isFirst, boolean isLast) {
			this.stop = stop;
			this.isFirst = isFirst;
			this.isLast = isLast;
		}
	}

	/**
	 * Resolves the widget's stored index against the current favourites. With three favourites and
	 * a stored index of 5, the index is reset to 0 and the entry has isFirst true and isLast
	 * false. With one favourite, both are true. Returns null when the list is empty.
	 */
	private StopEntry loadStopForWidget(Context c, int widgetId) {
		int index = BCAppWidgetProvider.getFaveIndex(c, widgetId);
		List<TransitStop> list = FavouritesStore.getFavouriteStops(this);

		if(list.size() == 0) {
			return null;
		} else {
			if(list.size() <= index) {
				BCAppWidgetProvider.resetFaveIndex(c, widgetId);
				index = 0;
			}

			TransitStop stop = list.get(index);

			return new StopEntry(stop, index == 0, index == list.size() - 1);
		}
	}

	/**
	 * Registers a one-shot local receiver, then starts the status service for the stop's primary
	 * code. Code 0 shows the returned status text and -1 shows the refresh error, and both
	 * unregister the receiver. Any other code, or a broadcast without a results bundle, leaves it
	 * registered for a later broadcast.
	 */
	private void fetchResourceStatus(final Context context, final int widgetId, final TransitStop stop) {

		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {

				Bundle results = intent.getBundleExtra("results");
				if (results == null) {
					return;
				}

				int statusCode = results.getInt("code");
				String status;
				RemoteViews views;

				switch (statusCode) {
					case 0:
						status = results.getString("status");
						views = createRemoteViews(BCAppWidgetService.this);
						showMessage(BCAppWidgetService.this, views, widgetId, status);
						// The partial update keeps the stop name, icon and buttons from the
						// earlier full update.
						AppWidgetManager.getInstance(BCAppWidgetService.this).partiallyUpdateAppWidget(widgetId, views);
						LocalBroadcastManager.getInstance(BCAppWidgetService.this).unregisterReceiver(this);
						break;
					case -1:
						showRefreshError(widgetId);
						LocalBroadcastManager.getInstance(BCAppWidgetService.this).unregisterReceiver(this);
						break;
				}
			}
		};

		// Registered before the service is started, so an early reply is not missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("resource_status_service_result"));

		Intent intent = new Intent(BCAppWidgetService.this, ResourceStatusFetcherService.class);
		intent.putExtra("primary_code", stop.primaryCode);
		startService(intent);
	}

	/**
	 * The widget id travels in the fetcher's tagInt, and the callbacks read it back from the
	 * fetcher rather than from this method's arguments.
	 */
	private void fetchArrivals(Context context, int tagInt, final TransitStop stop) {

			TransitArrivalsWebFetcher webFetcher = MyApplication.instance.getDataProvider().getNewTransitArrivalsWebFetcher();
			webFetcher.tagInt = tagInt;
			webFetcher.addTransitArrivalsWebFetcherListener(new TransitArrivalsWebFetcherListener() {
				@Override
				public void onArrivalsFetched(TransitArrivalsWebFetcher fetcher, final StopBoardResponse stopBoardResponse) {
					// An empty or missing response says that nothing is expected.
					if(stopBoardResponse == null || !stopBoardResponse.hasStopBoards()) {
						RemoteViews views = createRemoteViews(BCAppWidgetService.this);
						// A null response, or a blank noDataLabel, falls back to the
						// nothing-expected string.
						showMessage(BCAppWidgetService.this, views, fetcher.tagInt, stopBoardResponse == null || TextUtils.isEmpty(stopBoardResponse.noDataLabel) ? getString(R.string.nothing_expected) : stopBoardResponse.noDataLabel);
						AppWidgetManager.getInstance(BCAppWidgetService.this).partiallyUpdateAppWidget(fetcher.tagInt, views);
						return;
					}

					// Trains use the first StopBoard, other modes the last one
					StopBoard board = stop.getStopMode().equals(VehicleTypes.Train)
							? stopBoardResponse.stopBoards.get(0)
							: stopBoardResponse.stopBoards.get(stopBoardResponse.stopBoards.size() - 1);

					onStopBoardSelected(fetcher, board);
				}

				// Starts from new RemoteViews and applies them as a partial update, so the stop
				// name, icon and prev/next images set earlier are kept. Only the board and the
				// handlers from showLastUpdated are included.
				public void onStopBoardSelected(TransitArrivalsWebFetcher fetcher, final StopBoard stopBoard) {
					int widgetId = fetcher.tagInt;
					RemoteViews views = createRemoteViews(BCAppWidgetService.this);
					showStopBoard(BCAppWidgetService.this, views, widgetId, stopBoard);
					AppWidgetManager.getInstance(BCAppWidgetService.this).partiallyUpdateAppWidget(widgetId, views);
				}

				@Override
				public void onArrivalsFetchFailed(TransitArrivalsWebFetcher fetcher, String error) {
					int widgetId = fetcher.tagInt;
					// Any fetch error replaces the board with a tap-to-refresh message.
					showRefreshError(widgetId);
				}
			});
			// Results come back through the listener registered above.
			webFetcher.getArrivalsForStop(stop, false);

	}

	/**
	 * Every update starts from the same widget layout; only the actions recorded on this object
	 * are applied to the widget.
	 */
	private RemoteViews createRemoteViews(Context c) {
		return new RemoteViews(c.getPackageName(), R.layout.widget);
	}

	/**
	 * A partial update that also sets the refresh tap handler, so the user can retry by tapping
	 * the body.
	 */
	private void showRefreshError(int widgetId) {
		RemoteViews views = createRemoteViews(BCAppWidgetService.this);
		showStatusMessage(BCAppWidgetService.this, views, widgetId, this.getString(R.string.widget_error_tap_to_refresh), false, true);
		AppWidgetManager.getInstance(this).partiallyUpdateAppWidget(widgetId, views);
	}

	/**
	 * Hides the spinner, shows the text and stamps the last-updated time, which also sets the
	 * refresh and navigation handlers again.
	 */
	public void showMessage(Context c, RemoteViews views, int instanceId, String message) {
		views.setViewVisibility(R.id.widget_progressbarContainer, View.INVISIBLE);
		views.setViewVisibility(R.id.widget_lblMessage, View.VISIBLE);
		views.setTextViewText(R.id.widget_lblMessage, message);
		showLastUpdated(c, views, instanceId);
	}

	/**
	 * Fills at most five rows, looking up each row's view ids by name; row 2, for example, uses
	 * widget_bus_name_2, widget_bus_dest_2 and widget_bus_time_2.
	 */
	public void showStopBoard(Context c, RemoteViews views, int instanceId, StopBoard stopBoard) {
		views.setViewVisibility(R.id.widget_progressbarContainer, View.INVISIBLE);
		views.setViewVisibility(R.id.widget_lblMessage, View.INVISIBLE);

		String packageName = getPackageName();

		if(stopBoard.hasRows()) {
			for (int j = 0; j < stopBoard.rows.size(); j++) {
				if(j >= 5) {
					break;
				}

				StopBoardRow stbr = stopBoard.rows.get(j);

				int rtn = getResources().getIdentifier("widget_bus_name_" + Integer.toString(j), "id", packageName);
				if (rtn == -1)
					getResources().getIdentifier(String.format("widget_bus_name_%d", j), "id", packageName);
				int rtd = getResources().getIdentifier("widget_bus_dest_" + Integer.toString(j), "id", packageName);
				if (rtd == -1)
					getResources().getIdentifier(String.format("widget_bus_dest_%d", j), "id", packageName);
				int rtt = getResources().getIdentifier("widget_bus_time_" + Integer.toString(j), "id", packageName);
				if (rtt == -1)
					getResources().getIdentifier(String.format("widget_bus_time_%d", j), "id", packageName);

				views.setTextViewText(rtn, stbr.idLabel);

				// Builds the destination text: main label "Centre", secondary "via Park" and
				// platform "3" become "Centre - via Park (3)".
				StringBuilder combinedDestinationLabel = new StringBuilder(stbr.mainLabel);
				if(!TextUtils.isEmpty(stbr.secondaryLabel)) {
					combinedDestinationLabel.append(" - ");
					combinedDestinationLabel.append(stbr.secondaryLabel);
				}

				if(!TextUtils.isEmpty(stbr.platformLabel)) {
					combinedDestinationLabel.append(" (");
					combinedDestinationLabel.append(stbr.platformLabel);
					combinedDestinationLabel.append(")");
				}

				views.setTextViewText(rtd, combinedDestinationLabel.toString());
				// The time is the major label, followed directly by the minor label when one is
				// present, so "5" and "min" give "5min".
				views.setTextViewText(rtt, TextUtils.isEmpty(stbr.timeMinorLabel) ? stbr.timeMajorLabel : stbr.timeMajorLabel + stbr.timeMinorLabel);
			}
		} else {
			// With no rows, the no-data label or the fallback string goes into the first
			// destination row; the other rows were already blanked by showStop in the earlier full
			// update.
			views.setTextViewText(getResources().getIdentifier("widget_bus_dest_0", "id", packageName), TextUtils.isEmpty(stopBoard.noDataLabel) ? this.getString(R.string.nothing_expected) : stopBoard.noDataLabel);
		}

		showLastUpdated(c, views, instanceId);
	}

	/**
	 * Saves the current time for this widget through the provider, shows it formatted, and sets
	 * the refresh and prev/next handlers. Because of this, partial updates that call it keep those
	 * handlers in place.
	 */
	private void showLastUpdated(Context c, RemoteViews views,
			int currentWidgetId) {
		Date now = new Date();
		BCAppWidgetProvider.saveLastUpdated(c, currentWidgetId, now);

		String label = this.getString(R.string.last_updated_template, TimeHelper.formatDateOrTime(now, false, c));
		views.setTextViewText(R.id.widget_lblLastUpdated, label);
		setRefreshClickIntent(currentWidgetId, views);

		// Prev/next button handlers
		setNavigationClickIntents(currentWidgetId, views);
	}


	/**
	 * Sets the stop name, its type icon and the prev/next images, and clears the five arrival rows
	 * so values from an earlier board do not remain.
	 */
	public void showStop(Context c, RemoteViews views, StopEntry stopEntry) {
		views.setTextViewText(R.id.widget_lblStopName, stopEntry.stop.getNicknameOrNameWithInfo());

		// set stop type icon
		views.setViewVisibility(R.id.widget_stopIcon, View.VISIBLE);
		views.setImageViewBitmap(R.id.widget_stopIcon, stopEntry.stop.getBitmap(this));

		// Previous is enabled unless this is the first favourite, next unless it is the last.
		setNavigationButtons(c, views, !stopEntry.isFirst, !stopEntry.isLast);
		clearBusRows(views);
	}

	public void setNavigationButtons(Context c, RemoteViews views, boolean isPreviousEnabled, boolean isNextEnabled) {
		setButtonImage(c, views, R.id.widget_btnPrev, R.drawable.ic_skip_previous_white_36dp, isPreviousEnabled);
		setButtonImage(c, views, R.id.widget_btnNext, R.drawable.ic_skip_next_white_36dp, isNextEnabled);
	}

	protected void setButtonImage(Context c, RemoteViews views, int buttonId, int drawableResourceId, boolean isEnabled) {
		// Disabled buttons get a bitmap rendered from the drawable instead of the resource itself

		if(isEnabled) { // normal white
			views.setImageViewResource(buttonId, drawableResourceId);
		} else {
			views.setImageViewBitmap(buttonId, ImageUtils.drawableToBitmap(c, drawableResourceId, 76));
		}

		// setEnabled is called on the button through RemoteViews, so a disabled button also
		// ignores taps.
		views.setBoolean(buttonId, "setEnabled", isEnabled);
	}

	/**
	 * The spinner and the message label share one spot: each state shows one and hides the other.
	 */
	public void setLoading(Context c, RemoteViews views, boolean isLoading) {
		if(isLoading) {
			views.setViewVisibility(R.id.widget_progressbarContainer, View.VISIBLE);
			views.setViewVisibility(R.id.widget_lblMessage, View.INVISIBLE);
		} else {
			views.setViewVisibility(R.id.widget_progressbarContainer, View.INVISIBLE);
			views.setViewVisibility(R.id.widget_lblMessage, View.VISIBLE);
		}
	}

	/**
	 * Hides the spinner, empties the arrival rows and shows the message. clearStopName also
	 * removes the name and icon, and setClickHandler adds the body's refresh tap.
	 */
	public void showStatusMessage(Context c, RemoteViews views, int instanceId, String message, boolean clearStopName, boolean setClickHandler) {
		if(clearStopName) {
			clearStopName(views);
		}

		views.setViewVisibility(R.id.widget_progressbarContainer, View.INVISIBLE);
		clearBusRows(views);
		views.setViewVisibility(R.id.widget_lblMessage, View.VISIBLE);
		views.setTextViewText(R.id.widget_lblMessage, message);

		if(setClickHandler) {
			setRefreshClickIntent(instanceId, views);
		}
	}

	void clearStopName(RemoteViews views) {
		views.setTextViewText(R.id.widget_lblStopName, "");
		views.setViewVisibility(R.id.widget_stopIcon, View.INVISIBLE);
	}

	/**
	 * Blanks all five rows, looking each view id up by name in the same way as showStopBoard.
	 */
	void clearBusRows(RemoteViews views) {
		String packageName = getPackageName();
		final int MAX_DISPLAYABLE_ROWS = 5;
		for (int j = 0; j < MAX_DISPLAYABLE_ROWS; j++) {
			int rtn = getResources().getIdentifier(String.format("widget_bus_name_%d", j), "id", packageName);
			int rtd = getResources().getIdentifier(String.format("widget_bus_dest_%d", j), "id", packageName);
			int rtt = getResources().getIdentifier(String.format("widget_bus_time_%d", j), "id", packageName);
			views.setTextViewText(rtn, "");
			views.setTextViewText(rtd, "");
			views.setTextViewText(rtt, "");
		}
	}

	/**
	 * Body, stop name and icon all open the validation screen. Using the widget id as the request
	 * code keeps each widget's PendingIntent separate, and FLAG_CANCEL_CURRENT replaces any
	 * earlier one for that id.
	 */
	void setValidationClickIntent(int currentWidgetId, RemoteViews views) {
		// click goes to the activation screen
		Intent startIntent = new Intent(getApplicationContext(), ValidationActivity.class);
		startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), currentWidgetId,
				startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_arrivalscontainer,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.widget_lblStopName,
				pendingIntent);
		views.setOnClickPendingIntent(R.id.widget_stopIcon,
				pendingIntent);
	}


	/**
	 * The action carries the widget id, so each widget gets its own PendingIntent even with
	 * request code 0; FLAG_UPDATE_CURRENT keeps that PendingIntent and refreshes its extras.
	 */
	void setRefreshClickIntent(int currentWidgetId, RemoteViews views) {
		Intent bodyIntent = new Intent(getApplicationContext(), BCAppWidgetProvider.class);
		bodyIntent.setAction(BCAppWidgetProvider.ACTION_UPDATE_PREFIX+currentWidgetId);
		bodyIntent.putExtra(BCAppWidgetProvider.EXTRA_WIDGET_ID, currentWidgetId);
		PendingIntent refreshIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0,
				bodyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_arrivalscontainer, refreshIntent);
	}

	/**
	 * Returns null, logging when debugging, if the stop or its primary code is missing; the caller
	 * then sets no stop click handler. The action includes the widget id so intents for different
	 * widgets stay distinct.
	 */
	protected Intent createStopIntent(Context c, TransitStop stop, int widgetId) {
		Intent intent = null;

		if(stop == null) {
			if(DebugFlags.enabled) {
				Log.w(TAG, "Attempting to configure RTI view intent for null TransitStop");
			}
		} else if(TextUtils.isEmpty(stop.primaryCode)) {
			if(DebugFlags.enabled) {
				Log.w(TAG, "Attempting to configure RTI view intent for empty TransitStop.primaryCode");
			}
		} else {
			if(DebugFlags.enabled) {
				Log.i(TAG,  "SetPENDINGIntent wid:" + widgetId + " primaryCode:" + stop.primaryCode);
			}

			intent = new Intent(c, TransitMapActivity.class);
			// The stop object is passed whole under the placepoint key.
			intent.putExtra("placepoint", stop);
			intent.setAction(BCAppWidgetProvider.ACTION_LAUNCH_STOP_PREFIX+widgetId);

			//noinspection ResourceType
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		return intent;
	}

	/**
	 * Uses the widget id as the request code, so each widget opens its own stop.
	 */
	void setStopClickIntent(int currentWidgetId, TransitStop stop, RemoteViews views) {

		Intent startIntent = createStopIntent(getApplicationContext(), stop, currentWidgetId);
		if(startIntent != null) {
			PendingIntent StartPendingIntent = PendingIntent.getActivity(
					getApplicationContext(), currentWidgetId,
					startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_lblStopName, StartPendingIntent);
			views.setOnClickPendingIntent(R.id.widget_stopIcon, StartPendingIntent);
		}
	}

	/**
	 * Previous and next each broadcast to the provider; the widget id in each action keeps them
	 * apart from each other and from other widgets' buttons.
	 */
	void setNavigationClickIntents(int currentWidgetId, RemoteViews views) {
		// Store a click handler for prev.next buttons

		Intent prevButtonIntent = new Intent(getApplicationContext(), BCAppWidgetProvider.class);
		prevButtonIntent.setAction(BCAppWidgetProvider.ACTION_PREVIOUS_PREFIX+currentWidgetId);
		prevButtonIntent.putExtra(BCAppWidgetProvider.EXTRA_WIDGET_ID, currentWidgetId);
		PendingIntent prevPendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0,
				prevButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widget_btnPrev, prevPendingIntent);

		Intent nextButtonIntent = new Intent(getApplicationContext(), BCAppWidgetProvider.class);
		nextButtonIntent.setAction(BCAppWidgetProvider.ACTION_NEXT_PREFIX+currentWidgetId);
		nextButtonIntent.putExtra(BCAppWidgetProvider.EXTRA_WIDGET_ID, currentWidgetId);
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0,
				nextButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if(DebugFlags.enabled) {
			Log.i(TAG, String.format("Store click handlers (widget ID:%d)", currentWidgetId));
		}
		views.setOnClickPendingIntent(R.id.widget_btnNext, nextPendingIntent);
	}

	void pushWidgetUpdate(int currentWidgetId, RemoteViews views) {
		// request a manual update
		if(DebugFlags.enabled) {Log.i(TAG, String.format("Updating widget ID %d ", currentWidgetId));}
		AppWidgetManager.getInstance(this).updateAppWidget(currentWidgetId, views);
	}

}
