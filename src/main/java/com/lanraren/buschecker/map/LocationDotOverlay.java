/*
 * Shows the user's position as a flat marker on a GoogleMap and, when a rotation-vector sensor and
 * the app setting allow it, turns the marker to the device heading. showOnMap creates the marker,
 * subscribes to UserLocationTracker and registers the sensor. onLocationChanged then moves the
 * marker and refreshes the magnetic declination, while onSensorChanged turns sensor readings into
 * a bearing that updateBearing applies. hideFromMap undoes the subscription, the marker and the
 * sensor registration, so the two calls are meant to be paired.
 */
package com.lanraren.buschecker.map;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.android.util.system.LocationSettings;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.storage2.LocationObserver;
import com.lanraren.buschecker.storage2.UserLocationTracker;
import com.lanraren.resources.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationDotOverlay implements SensorEventListener, LocationObserver {

    private static final String TAG = LocationDotOverlay.class.getSimpleName();

    private Marker marker;
    /**
     * Magnetic declination in degrees at the last known fix, added to the sensor azimuth to get a
     * heading measured from true north.
     */
    private float declination;
    private float bearing;
    /**
     * Azimuth in degrees of the last accepted reading; readings within 0.8 degrees of it are
     * ignored.
     */
    private double lastAzimuthDeg;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    /**
     * Stays null until getRotationMatrixFromVector rejects a longer vector; from then on it
     * receives the first four components of every later reading.
     */
    private float[] truncatedVector;
    private float[] rotationMatrix = new float[16];
    private float[] remappedMatrix = new float[16];
    private float[] orientation = new float[3];
    /**
     * Drawable of the current marker, or 0 when no marker exists, so showOnMap can tell when the
     * icon must change.
     */
    private int lastIconRes;
    private boolean sensorRegistered;

    /**
     * With showDirection false no sensor manager is fetched, so isDirectionEnabled stays false and
     * the marker never rotates.
     */
    public LocationDotOverlay(boolean showDirection) {
        if (showDirection) {
            this.sensorManager = (SensorManager) MyApplication.instance.getSystemService(Context.SENSOR_SERVICE);
            this.rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
    }

    public LocationDotOverlay() {
        this(true);
    }

    public boolean ownsMarker(Marker aMarker) {
        return this.marker != null && this.marker.equals(aMarker);
    }

    public void showOnMap(GoogleMap map) {
        if (map == null) {
            return;
        }

        if (!isLocationEnabled()) {
            return;
        }

        int iconResourceId;
        float anchorY;

        // The cone icon is anchored at 87% of its height rather than at its centre, so the map
        // places that point of the image on the location and rotates the image around it.
        if (isDirectionEnabled()) {
            iconResourceId = R.drawable.location_orb_with_cone;
            anchorY = 0.87f;
        } else {
            iconResourceId = R.drawable.location_orb;
            anchorY = 0.5f;
        }

        // Destroy existing marker if it needs to change
        // (GPS/direction off when there was a direction icon version)
        if (lastIconRes != iconResourceId) {
            hideFromMap();
            lastIconRes = iconResourceId;
        }

        if (this.marker != null) {
            if(DebugFlags.enabled) Log.d(TAG, "Call to startDisplayingLocationDot when already displaying it...!");

        } else {

            UserLocationTracker.getInstance().addListener(this);

            // With no fix yet, the marker starts at 0,0 and moves to the user once
            // onLocationChanged delivers a location.
            LatLng latLng = UserLocationTracker.getInstance().userLocation != null ?
                    new LatLng(UserLocationTracker.getInstance().userLocation.getLatitude(), UserLocationTracker.getInstance().userLocation.getLongitude())
                    : new LatLng(0, 0);

            // The marker is created with the current bearing, so a recreated marker keeps the last
            // known heading.
            marker = map.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromResource(iconResourceId))
                    .anchor(0.5f, anchorY)
                    .rotation(bearing)
                    .flat(true));

            registerSensor();
        }
    }

    public void hideFromMap() {
        // The listener is removed even when no marker exists, so this can be called on a hidden
        // overlay with no other effect.
        UserLocationTracker.getInstance().removeListener(this);
        if (this.marker != null) {
            removeMarker();
            unregisterSensor();
        }
    }

    private void removeMarker() {
        this.marker.remove();
        this.marker = null;
        // Resetting to 0 makes the next showOnMap see an icon change and record the new drawable.
        this.lastIconRes = 0;
    }

    @Override
    public void onLocationChanged(UserLocationTracker tracker) {
        if (tracker != null) {
            Location loc = tracker.userLocation;
            if (loc != null) {

                // Declination depends on position and time, so it is recomputed for each fix using
                // the current clock.
                GeomagneticField geomagneticField = new GeomagneticField((float)loc.getLatitude(),
                        (float)loc.getLongitude(),
                        (float)loc.getAltitude(),
                        System.currentTimeMillis());
                this.declination = geomagneticField.getDeclination();

                if (this.marker != null) {
                    this.marker.setPosition(new LatLng(loc.getLatitude(), loc.getLongitude()));
                }
            }
        }
    }

    /**
     * Registers only when both direction and location are available; sensorRegistered records this
     * so that unregisterSensor skips a listener that was never added.
     */
    private void registerSensor() {
        if (this.isDirectionEnabled() && isLocationEnabled()) {
            if(DebugFlags.enabled) Log.i(TAG, "Activating Sensor.TYPE_ROTATION_VECTOR");
            this.sensorManager.registerListener(this, this.rotationSensor, SensorManager.SENSOR_DELAY_UI);
            this.sensorRegistered = true;
        }
    }

    private void unregisterSensor() {
        if (this.sensorRegistered) {
            if(DebugFlags.enabled) Log.i(TAG, "Deactivating Sensor.TYPE_ROTATION_VECTOR");
            this.sensorManager.unregisterListener(this);
            this.sensorRegistered = false;
        }
    }

    private void updateBearing(float bearing) {
        if (this.marker != null) {
            this.marker.setRotation(bearing);
        }
    }

    private boolean isLocationEnabled() {
        return LocationSettings.isLocationEnabled(MyApplication.instance) && LocationSettings.hasLocationPermission(MyApplication.instance);
    }

    private boolean isDirectionEnabled() {
        // Requires a sensor manager (fetched only by the constructor), a rotation-vector sensor on
        // the device and the app's direction setting.
        return sensorManager != null && MyApplication.instance.getShouldShowDirection() && rotationSensor != null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //noop
    }

    /**
     * Computes the rotation matrix and stores it in <code>rotationMatrix</code>.
     * <p>
     * NOTE: This method uses the possibly truncated rotation vector in {@link #truncatedVector}.
     *
     * @param rotationMatrix the array to fill in the rotation matrix
     * @param rotationVector the rotation vector from the sensor event
     */
    private void computeRotation(float[] rotationMatrix, float[] rotationVector) {
        // getRotationMatrixFromVector may throw IllegalArgumentException
        // when the rotation vector is too long; as a mitigation,
        // the rotation vector is truncated and the computation retried.
        if (truncatedVector == null) {
            try {
                SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector);
                return;
            } catch (IllegalArgumentException e) {
                // make a truncated array to re-attempt
                if(DebugFlags.enabled) Log.d(TAG, "IllegalArgumentException from getRotationMatrixFromVector");
                // Only a vector longer than four values can be cut down; otherwise truncatedVector
                // stays null, nothing is computed and rotationMatrix keeps its previous contents
                // for this reading.
                if (rotationVector != null && rotationVector.length > 4) {
                    truncatedVector = new float[4];
                }
            }
        }
        if (truncatedVector != null) {
            if(DebugFlags.enabled) Log.d(TAG, "Using truncated vector for getRotationMatrixFromVector");
            // Keeps the first four values (the three vector components and the scalar part) and
            // drops the rest.
            System.arraycopy(rotationVector, 0, truncatedVector, 0, 4);
            SensorManager.getRotationMatrixFromVector(rotationMatrix, truncatedVector);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {

            // orientation[0] receives the azimuth in radians, which is converted to degrees below;
            // for example, 0.5236 rad gives 30 degrees.
            computeRotation(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientation);

            double azimuthDeg = Math.toDegrees(orientation[0]);

            // only update and animate if the azimuth has changed enough
            boolean animate = false;
            // The 0.8 degree threshold filters out jitter: a move from 30.0 to 30.5 degrees is
            // ignored, while 30.0 to 31.0 updates the bearing. The comparison uses raw values, so
            // crossing from 179.9 to -179.9 counts as a change of 359.8.
            if (Math.abs(azimuthDeg - lastAzimuthDeg) > 0.8) {
                lastAzimuthDeg = azimuthDeg;

                boolean needsRemap = true;

                int axisX1, axisY1;
                // The screen rotation decides how device axes map to screen axes, so the heading
                // follows the top of the screen as the user holds the phone.
                Display display = ((WindowManager) MyApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                switch (display.getRotation()) {
                    case Surface.ROTATION_0:
                        needsRemap = false;
                        axisX1 = SensorManager.AXIS_X;
                        axisY1 = SensorManager.AXIS_Y;
                        break;
                    case Surface.ROTATION_90:
                        axisX1 = SensorManager.AXIS_Y;
                        axisY1 = SensorManager.AXIS_MINUS_X;
                        break;
                    case Surface.ROTATION_180:
                        axisX1 = SensorManager.AXIS_MINUS_X;
                        axisY1 = SensorManager.AXIS_MINUS_Y;
                        break;
                    case Surface.ROTATION_270:
                        axisX1 = SensorManager.AXIS_MINUS_Y;
                        axisY1 = SensorManager.AXIS_X;
                        break;
                    default:
                        axisX1 = SensorManager.AXIS_X;
                        axisY1 = SensorManager.AXIS_Y;
                        break;
                }

                // After remapping, orientation is recomputed from remappedMatrix, so the remapped
                // azimuth is used for the bearing while lastAzimuthDeg keeps the unremapped value
                // tested above.
                if (needsRemap) {
                    // remap coordinates to our preferred reference frame
                    SensorManager.remapCoordinateSystem(rotationMatrix, axisX1, axisY1, remappedMatrix);
                    SensorManager.getOrientation(remappedMatrix, orientation);

                    azimuthDeg = Math.toDegrees(orientation[0]);
                    // Adding declination turns the magnetic azimuth into a true-north heading; for
                    // example, an azimuth of 30 with a declination of 5 gives a bearing of 35
                    // degrees.
                    bearing = (float) azimuthDeg + declination;
                } else {
                    bearing = ((float)lastAzimuthDeg) + declination;
                }
                animate = true;
            }

            // updateBearing only rotates an existing marker; bearing is kept either way and is
            // used when a marker is next created.
            if (animate) {
                updateBearing(bearing);
            }
        }
    }
}
