/*
 * Translates between the raw fields of a DirectionsRequestOptions and the preset choices offered
 * to the user: walking speed and walking distance as three-step enums, maximum legs as a number
 * offset by one, an all-accessibility flag and a set of accepted vehicle types. Each setter writes
 * straight through to the wrapped options object. The constructor reads that object back to pick
 * the matching presets, so the editor and the options stay in step. Values that match no preset
 * fall back to Normal speed and Medium distance.
 */
package com.lanraren.buschecker.ui.routing;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequestOptions;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.markers.DoubleComparer;

import java.util.ArrayList;

public class RouteOptionsEditor {

    public enum WalkSpeed { Slow, Normal, Fast }
    public enum WalkDistance { Short, Medium, Long }

    // prod options filter
    public static boolean isAccessibilityHidden() {
        return MyApplication.instance.getProdOptionsHideAccessibilityOptions();
    }

    private WalkSpeed speed = WalkSpeed.Normal;
    private WalkDistance distance = WalkDistance.Medium;
    private final DirectionsRequestOptions options;
    /**
     * Stays false when accessibility options are hidden, because the constructor then skips
     * setAllAccessibilityOptions and leaves the options' accessibility values as received.
     */
    private boolean allAccessibilityOptions;

    public RouteOptionsEditor(final DirectionsRequestOptions options) {
        if (options == null) {
            throw new IllegalArgumentException("DirectionsRequestOptions cannot be null");
        }
        this.options = options;

        // unless accessibility options are hidden, apply the incoming stairs flag to all accessibility options
        if (!isAccessibilityHidden()) {
            setAllAccessibilityOptions(options.accessibilityNoStairs);
        }


        // derive the speed and distance values from the options.
        this.speed = speedFromOptions();
        this.distance = distanceFromOptions();
    }


    public int getMaximumLegs() {
        // The stored value is one above the editor's value, and null reads as -1. Example:
        // setMaximumLegs(2) stores 3, and this then returns 2.
        return options.maximumLegs == null ? -1 : options.maximumLegs-1;
    }

    public void setMaximumLegs(int legs) {
        options.maximumLegs = legs+1;
    }


    public WalkSpeed getSpeed() { return speed; }
    public void setSpeed(WalkSpeed speed) {
        this.speed = speed;
        // A null speed throws from this switch before anything is written.
        switch (speed) {
            case Slow:
                options.walkSpeed = 2.0d;
                break;
            case Normal:
                options.walkSpeed = 4.8d;
                break;
            default:
            case Fast:
                options.walkSpeed = 6.4d;
                break;
        }
        // re-apply the current distance after the speed change.
        setDistance(getDistance());
    }
    private WalkSpeed speedFromOptions() {
        WalkSpeed newSpeed = WalkSpeed.Normal;
        // Only 2.0 and 6.4 select Slow and Fast; any other stored speed, such as 5.0, reads as
        // Normal, while the stored value itself is left unchanged.
        if (DoubleComparer.approximatelyEqual(2d, options.walkSpeed)) { newSpeed = WalkSpeed.Slow; }
        else if (DoubleComparer.approximatelyEqual(6.4d, options.walkSpeed)) { newSpeed = WalkSpeed.Fast;}
        return newSpeed;
    }

    public WalkDistance getDistance() { return distance; }
    public void setDistance(WalkDistance distance) {
        this.distance = distance;
        // A null distance throws from the switch below, after the field has already been assigned.
        double kms = 1.2d;

        switch (distance) {
            case Short:
                kms = 0.25d;
                break;
            case Medium:
                kms = 1.2d;
                break;
            case Long:
                kms = 2.5d;
                break;
        }
        // update the walking distance (km) in the options
        options.setWalkingDistanceKm(kms);
    }
    private WalkDistance distanceFromOptions() {
        WalkDistance newDistance = WalkDistance.Medium;
        final double distanceInKms = options.getWalkingDistanceKm();
        // 0.1 is passed as a third argument here, unlike the speed checks, which use the
        // two-argument form.
        if (DoubleComparer.approximatelyEqual(0.25d, distanceInKms, 0.1)) { newDistance = WalkDistance.Short; }
        else if (DoubleComparer.approximatelyEqual(2.5d, distanceInKms, 0.1)) { newDistance = WalkDistance.Long; }
        return newDistance;
    }


    public boolean isAllAccessibilityOptions() {
        return allAccessibilityOptions;
    }

    public void setAllAccessibilityOptions(final Boolean value) {
        // Null counts as false, so the options always receive a definite value.
        allAccessibilityOptions = value != null && value;
        options.setAllAccessibilityOptions(allAccessibilityOptions);
    }

    public boolean acceptsVehicleType(VehicleTypes vehicleType) {
        // if acceptableVehicleTypes list is null, we always return false.
        return options.acceptableVehicleTypes != null && options.acceptableVehicleTypes.contains(vehicleType);
    }

    public boolean acceptsAllVehicleTypes(VehicleTypes[] types) {
        // Starts false, so a null list, a null array, an empty array or an array holding only
        // Unset all give false; otherwise the loop stops at the first type that is not accepted.
        boolean acceptAll = false;
        if (options.acceptableVehicleTypes != null
                && types != null) {
            for (final VehicleTypes type : types) {
                if (VehicleTypes.Unset == type) {
                    continue;
                }
                acceptAll = options.acceptableVehicleTypes.contains(type);
                if (!acceptAll) {
                    break;
                }
            }
        }
        return acceptAll;
    }

    public void toggleVehicleType(VehicleTypes vehicleType, VehicleTypes[] allKnownVehicleTypes) {
        if (VehicleTypes.Unset == vehicleType) {
            // toggling the dummy (Unset) entry: if the list already contains all known vehicle types,
            // clear it; otherwise clear it and add all known vehicle types apart from Unset.
            boolean containsAllVehicleTypes = false;
            if (options.acceptableVehicleTypes != null) {
                // A null list is never treated as holding all types, so it ends up filled.
                containsAllVehicleTypes = acceptsAllVehicleTypes(allKnownVehicleTypes);
            }

            boolean setToAcceptAnyVehicleType = !containsAllVehicleTypes;
            // The list is replaced rather than cleared, so any reference taken earlier to the old
            // list keeps its old contents. Example: with Unset and two other known types, only one
            // of them accepted, the list becomes both; toggling Unset again leaves it empty.
            options.acceptableVehicleTypes = new ArrayList<>();
            // should we fill the list with all vehicle types (apart from unset)?
            if (setToAcceptAnyVehicleType) {
                for (final VehicleTypes type : allKnownVehicleTypes) {
                    if (VehicleTypes.Unset != type) {
                        options.acceptableVehicleTypes.add(type);
                    }
                }
            }

        } else {
            // A null list is created here, so the first toggle of a type adds it.
            if (options.acceptableVehicleTypes == null) {
                options.acceptableVehicleTypes = new ArrayList<>();
            }

            // Checking contains before add keeps this method from adding a type twice.
            if (options.acceptableVehicleTypes.contains(vehicleType)) {
                options.acceptableVehicleTypes.remove(vehicleType);
            } else {
                options.acceptableVehicleTypes.add(vehicleType);
            }
        }
    }
}
