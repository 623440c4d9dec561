package com.lanraren.buschecker.map;

import android.util.Log;

import com.lanraren.android.util.debug.DebugFlags;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Since onCameraChange() is fired whenever the map moves,
 * and some work may be done at onCameraSettled() time,
 * a delay (a few hundred millis) is waited before actually
 * looking at the camera position/bounds, and listeners are notified
 * using the onCameraSettled() method.
 * Requires the map to be still for over 450 millis, and
 * does not notify while the camera keeps moving.
 */
public class ThrottledCameraListener implements GoogleMap.OnCameraChangeListener {

    private static final String TAG = ThrottledCameraListener.class.getSimpleName();

    /**
     * Guards the camera state shared between the map's callback thread and the Timer thread.
     */
    final Object lock = new Object();
    /**
     * Weak so this listener never keeps a discarded map alive; currentMap() may therefore return
     * null.
     */
    private WeakReference<GoogleMap> mapRef = new WeakReference<GoogleMap>(null);
    ArrayList<CameraListener> listeners = new ArrayList<CameraListener>(1);
    CameraPosition lastPosition;
    LatLngBounds lastBounds;

    /**
     * Volatile because it is written during camera moves and read by the timer thread.
     */
    volatile long lastChangeNanos;
    boolean pending;
    Timer timer;

    public ThrottledCameraListener() {
        this.timer = new Timer();
        // Polls every 120 ms; combined with the 450 ms threshold, listeners are notified roughly
        // 450–570 ms after the last move.
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                fireIfSettled();
            }
        }, 2 * 60, 2 * 60);
    }

    /**
     * Forces an immediate notification with the current camera instead of waiting for the settle
     * delay; does nothing while no map is attached.
     */
    public void flushPending() {
        synchronized (lock) {
            GoogleMap map = currentMap();
            if (map != null) {
                // Do the same thing as a map move - would happen if the map eventually "settled"
                onCameraMoved(map.getCameraPosition());

                // pretend timer has fired, and the "settle" has passed. (Assuming lastPosition/lastBounds have been set)
                notifyListeners(lastPosition, lastBounds);
                pending = false;
            }
        }
    }

    /**
     * Drops a notification that is waiting for the camera to settle.
     */
    public void cancelPending() {
        synchronized (lock) {
            pending = false;
        }
    }

    /**
     * Once called the timer is cancelled and this instance cannot be reused; a later attachMap
     * will record moves but never fire.
     */
    public void release() {
        synchronized (lock) {
            listeners.clear();
        }
        this.timer.cancel();
        this.mapRef.clear();
    }

    public void attachMap(GoogleMap map) {
        if (map != null) {
            map.setOnCameraChangeListener(this);
        }
        this.setMap(map);
    }

    public void detachMap(GoogleMap map) {
        if (map != null) {
            map.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) null);
        }
        this.setMap(null);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        synchronized (lock) {
            onCameraMoved(position);
        }
    }

    private GoogleMap currentMap() {
        synchronized (lock) {
            return mapRef != null ? mapRef.get() : null;
        }
    }

    private void setMap(GoogleMap value) {
        synchronized (lock) {
            if (value == null) {
                this.mapRef.clear();
            } else {
                this.mapRef = new WeakReference<GoogleMap>(value);
            }
        }
    }

    // Notified synchronously when the camera moves
    private void onCameraMoved(CameraPosition position) {
        // Identical positions do not restart the settle delay, so repeated callbacks for a still
        // camera cannot postpone notification.
        if (!position.equals(lastPosition)) {
            lastChangeNanos = System.nanoTime();
            lastPosition = position;
            // update bounds
            GoogleMap map = currentMap();
            if (map != null) {
                try {
                    //map might be about to become invalid?!
                    lastBounds = map.getProjection().getVisibleRegion().latLngBounds;
                } catch (Exception err) {
                    if(DebugFlags.enabled) Log.e(TAG, "Failed to derive GeoAreaRect from map - is it laid out yet?", err);
                }
            }
            // Set even if bounds could not be read, so listeners may receive the previous bounds
            // with the new position.
            pending = true;
        }
    }

    private void fireIfSettled() {
        synchronized (lock) {
            if (pending) {

                // if the map "settled" on this position - notify listeners
                long delay = (System.nanoTime() - lastChangeNanos) / (1000 * 1000);
                if (delay > 450) {
                    notifyListeners(lastPosition, lastBounds);
                    pending = false;
                }
            }
        }
    }

    private void notifyListeners(CameraPosition position, LatLngBounds bounds) {
        // Runs on the Timer thread (or the flushPending caller) while holding the lock, so
        // listeners must not block.
        for(CameraListener listener : listeners) {
            listener.onCameraSettled(this, position, bounds);
        }
    }

    /**
     * Duplicates are ignored, so a listener is notified once per settle.
     */
    public void addListener(CameraListener listener) {
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(CameraListener listener) {
        synchronized (lock) {
            if(listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
}
