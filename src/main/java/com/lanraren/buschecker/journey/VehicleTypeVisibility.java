/*
 * Tracks which vehicle types the user wants shown, storing per-type flags in a private
 * SharedPreferences file. It also builds a comma-separated list of the visible type values. Types
 * given to the constructor default to visible and only hidden ones are stored, while
 * VehicleTypes.Unset has its own flag that defaults to hidden. Setters write through to
 * preferences and clear the cached list, so getVisibleTypesCsv rebuilds it on its next call.
 * Preferences are opened lazily on first access.
 */
package com.lanraren.buschecker.journey;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanraren.buschecker.datamodel.v2.VehicleTypes;

import java.util.EnumSet;
import java.util.List;

public class VehicleTypeVisibility {
    private Context context;
    private final List<VehicleTypes> vehicleTypes;
    /**
     * Membership set copied from the constructor list; a type missing here is never visible and
     * setVisible ignores it.
     */
    private final EnumSet<VehicleTypes> visibleTypes = EnumSet.noneOf(VehicleTypes.class);
    private String cachedVisibleCsv;
    private SharedPreferences prefs;

    public VehicleTypeVisibility(Context context, List<VehicleTypes> vehicleTypes) {
        this.context = context;
        this.vehicleTypes = vehicleTypes;
        if (this.vehicleTypes != null) {
            this.visibleTypes.addAll(this.vehicleTypes);
        }
    }

    public List<VehicleTypes> getVehicleTypes() {
        return vehicleTypes;
    }

    public boolean isUnsetVisible(){
        // Unset has no entry in visibleTypes and is hidden until explicitly turned on.
        return getPrefs().getBoolean(prefKey(VehicleTypes.Unset),false);
    }

    public void setUnsetVisible(boolean isVisible){
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(prefKey(VehicleTypes.Unset),isVisible);
        editor.apply();
        this.cachedVisibleCsv = null;
    }


    /**
     * Visible only if the type was in the constructor list and no stored false overrides the
     * default true.
     */
    public boolean isVisible(VehicleTypes vehicleType) {
        if (VehicleTypes.Unset == vehicleType) {
                return isUnsetVisible();
        }
        if (this.visibleTypes.contains(vehicleType)) {
            return getPrefs().getBoolean(prefKey(vehicleType), true);
        }
        return false;
    }

    public void setVisible(VehicleTypes vehicleType, boolean isVisible) {
        if (VehicleTypes.Unset == vehicleType) {
            setUnsetVisible(isVisible);
            return;
        }
        if (this.visibleTypes.contains(vehicleType)) {
            final SharedPreferences.Editor editor = getPrefs().edit();
            final String key = prefKey(vehicleType);
            // visible is the default, so only hidden types are stored
            if (isVisible) {
                editor.remove(key);
            } else {
                editor.putBoolean(key, false);
            }
            editor.apply();

            // Clearing the cache makes the next getVisibleTypesCsv read the new value.
            // setUnsetVisible clears it as well.
            this.cachedVisibleCsv = null;
        }
    }

    /**
     * Reads the current state through the same checks the setters use; toggling a type outside the
     * list has no effect.
     */
    public void toggleVisible(VehicleTypes vehicleType) {
        if (VehicleTypes.Unset == vehicleType) {
            boolean visible = isUnsetVisible();
            setUnsetVisible(!visible);
        } else {
                boolean visible = isVisible(vehicleType);
                setVisible(vehicleType, !visible);
            }
    }

    /**
     * A type whose getValue() is 3 maps to "VEHICLE_TYPE_IS_VISIBLE_3".
     */
    protected String prefKey(VehicleTypes vehicleType) {
        if (vehicleType == null) {
            return "VEHICLE_TYPE_IS_VISIBLE__NULL";
        }
        return "VEHICLE_TYPE_IS_VISIBLE_" + vehicleType.getValue();
    }

    /**
     * Walks the constructor list in order; with values 1, 2, 3 and 2 hidden, it yields "1,3". The
     * cache lives per instance.
     */
    public String getVisibleTypesCsv() {
        if (this.cachedVisibleCsv == null) {
            final StringBuilder sb = new StringBuilder();
            for (VehicleTypes vt : this.vehicleTypes) {
                final boolean b = isVisible(vt);
                if (b) {
                    if (sb.length() != 0) {
                        sb.append(",");
                    }
                    sb.append(vt.getValue());
                }
            }
            this.cachedVisibleCsv = sb.toString();
        }
        return this.cachedVisibleCsv;
    }

    /**
     * Context is kept from the constructor because preferences are opened only on first need.
     */
    protected SharedPreferences getPrefs() {
        if (this.prefs == null) {
            this.prefs = this.context.getSharedPreferences("PREFS_VISIBLE_VEHICLE_TYPES", Context.MODE_PRIVATE);
        }
        return this.prefs;
    }
}
