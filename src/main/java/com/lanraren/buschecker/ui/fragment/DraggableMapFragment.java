/*
 * Wraps the map view in a frame layout that watches the touches passing through it. It reports
 * drag start and drag moves to a MapDragListener. After the finger lifts, it polls the camera
 * until its target stops changing, then reports that the map has settled. Touches are only
 * observed, never consumed, so the map still pans normally. The fragment registers itself for the
 * map-ready callback so it keeps the GoogleMap that camera polling needs, then hands the map on to
 * the caller's callback. Polling runs on the main looper through SettleHandler, and
 * lastCameraPosition is the snapshot shared between drag handling and each poll.
 */
package com.lanraren.buschecker.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanraren.android.util.debug.DebugFlags;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;

import java.lang.ref.WeakReference;

public class DraggableMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    private static final String TAG = DraggableMapFragment.class.getSimpleName();
    /**
     * Message code that SettleHandler reacts to; it is also used to cancel pending polls when a
     * new drag begins.
     */
    private static int SETTLE_MESSAGE = 54321;
    /**
     * Delay between camera polls; a poll that finds the target still moving reschedules itself
     * with this delay.
     */
    private static int SETTLE_DELAY_MS = 100;

    public interface MapDragListener {
        void onDragStart(MotionEvent e);
        void onDragMove(MotionEvent e);
        void onMapSettled();
    }

    /**
     * Snapshot taken at drag start, at drag end and at each moving poll; null means no settle
     * check is running, and checkCameraSettled then does nothing.
     */
    private CameraPosition lastCameraPosition;

    private WeakReference<OnMapReadyCallback> mapReadyCallback;
    private OnMapReadyCallback pendingMapReadyCallback;
    public MapDragListener getListener() { return listener; }
    public void setListener(MapDragListener listener) { this.listener = listener; }
    private MapDragListener listener;
    private GoogleMap googleMap;
    /**
     * Created in onCreateView, so touch handling and settle polling depend on the view having been
     * created.
     */
    private Handler settleHandler;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The superclass's map view is wrapped in TouchInterceptLayout, and that layout is
        // returned as the fragment's root view.
        mapView = super.onCreateView(inflater, container, savedInstanceState);
        this.container = new TouchInterceptLayout(getActivity());
        this.container.addView(mapView);
        this.settleHandler = new SettleHandler(this);
        return this.container;
    }

    /**
     * Returns the inner map view, not the wrapping layout that onCreateView returned.
     */
    @Override public View getView() { return mapView; }
    private View mapView;

    private TouchInterceptLayout container;

    @Override
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Held strongly until the map is ready so the callback is not collected first; the fragment
        // registers itself so it can hold the GoogleMap before handing it on.
        this.mapReadyCallback = new WeakReference<>(callback);
        this.pendingMapReadyCallback = callback;
        super.getMapAsync(this);
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (mapReadyCallback != null) {
            final OnMapReadyCallback callback = mapReadyCallback.get();
            // Dropping the strong reference leaves only the weak one, which was read just above;
            // if the caller has already been collected, the map is still kept here for camera
            // polling.
            pendingMapReadyCallback = null;
            if (callback != null) {
                callback.onMapReady(googleMap);
            }
        }
    }

    private void captureCameraPosition() {
        if (googleMap != null) {
           this.lastCameraPosition = googleMap.getCameraPosition();
        }
    }


    // compares the camera target with the last captured one; keeps polling until it stops changing
    private void checkCameraSettled() {
        // Without a map or a snapshot, for example when the map was not ready as the drag ended,
        // the check ends silently and onMapSettled is not sent.
        if (googleMap != null && lastCameraPosition != null) {

            // is the camera still moving?
            boolean cameraIsSettled = googleMap.getCameraPosition().target.equals(lastCameraPosition.target);

            if (!cameraIsSettled) {
                captureCameraPosition();
                this.settleHandler.sendEmptyMessageDelayed(SETTLE_MESSAGE, SETTLE_DELAY_MS);
            } else {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "Map SETTLED");
                }
                // Clearing the snapshot marks polling as finished, so a stray message arriving
                // later does nothing.
                this.lastCameraPosition = null;

                final DraggableMapFragment.MapDragListener listener = getListener();
                if (listener != null) {
                    listener.onMapSettled();
                }
            }
        }
    }

    static class SettleHandler extends Handler {
        // holds the fragment weakly so a pending message doesn't keep it alive.
        private final WeakReference<DraggableMapFragment> fragmentRef;
        SettleHandler(DraggableMapFragment targetFragment) {
            // Bound to the main looper so checkCameraSettled runs on the UI thread, where
            // GoogleMap must be used.
            super(Looper.getMainLooper());
            this.fragmentRef = new WeakReference<>(targetFragment);
        }
        @Override
        public void handleMessage(final Message msg) {
            if (SETTLE_MESSAGE == msg.what) {
                final DraggableMapFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    fragment.checkCameraSettled();
                }
            }
        }
    }

    private class TouchInterceptLayout extends FrameLayout {
        private float downX;
        private float downY;
        private int touchSlop;
        /**
         * True from the move that crosses the touch slop until up or cancel; it decides whether
         * moves go to onDragMove.
         */
        private boolean dragging;

        public TouchInterceptLayout(final Context context) {
            super(context);
            this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean dispatchTouchEvent(final MotionEvent ev) {
            switch (android.support.v4.view.MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates, so the measured distance does not depend on where
                    // this layout sits.
                    downX = ev.getRawX();
                    downY = ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        continueDrag(ev);
                    } else {
                        int delta = distanceMoved(ev);
                        // Example: a down at (100, 100) and a move to (106, 108) give sqrt(36 +
                        // 64) = 10 px. With a slop of 8 the drag starts, and this event goes to
                        // onDragStart rather than onDragMove.
                        if (delta >= touchSlop) {
                            dragging = true;
                            beginDrag(ev);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        dragging = false;
                        endDrag(ev);
                    }
                    break;
            }
            // Always passes the event on, so the map receives every touch and this layout only
            // observes.
            return super.dispatchTouchEvent(ev);
        }

        private void endDrag(MotionEvent e) {
            // capture the current position so we can tell when the map has settled.
            DraggableMapFragment.this.captureCameraPosition();

            // fire up the 'lets see if the camera has settled yet' handler.
            DraggableMapFragment.this.settleHandler.sendEmptyMessageDelayed(DraggableMapFragment.SETTLE_MESSAGE, DraggableMapFragment.SETTLE_DELAY_MS);
        }

        private void continueDrag(MotionEvent e) {
            final DraggableMapFragment.MapDragListener listener = getListener();
            if (listener != null) {
                listener.onDragMove(e);
            }
        }

        private void beginDrag(MotionEvent e) {
            // Cancels any poll left from an earlier drag, so onMapSettled is not fired while the
            // user is dragging again.
            DraggableMapFragment.this.settleHandler.removeMessages(DraggableMapFragment.SETTLE_MESSAGE);
            DraggableMapFragment.this.captureCameraPosition();

            final DraggableMapFragment.MapDragListener listener = getListener();
            if (listener != null) {
                listener.onDragStart(e);
            }
        }

        private int distanceMoved(MotionEvent ev) {
            final float deltaX = ev.getRawX() - downX;
            final float deltaY = ev.getRawY() - downY;
            // The cast truncates, for example 7.9 becomes 7, so the movement must reach the whole
            // slop value.
            return (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        }
    }
}
