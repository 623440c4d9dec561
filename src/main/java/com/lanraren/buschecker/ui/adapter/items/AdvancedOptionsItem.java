/*
 * Builds the advanced route-options panel with radio groups for walking speed, walking distance
 * and accessibility, and writes each choice straight back into the RouteOptionsEditor. getView
 * inflates the layout once, then each setup method checks the button for the editor's current
 * value before it attaches its change listener. Because the listener comes afterwards, that
 * initial check does not call the editor's setter. A recycled view is returned unchanged, with the
 * state and listeners it got when it was inflated.
 */
package com.lanraren.buschecker.ui.adapter.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanraren.app.R;
import com.lanraren.buschecker.ui.routing.RouteOptionsEditor;

public class AdvancedOptionsItem implements AdapterItem {

    private static final String TAG = AdvancedOptionsItem.class.getSimpleName();

    /**
     * Read for the initial selections and written by the listeners.
     */
    private RouteOptionsEditor options;
    /**
     * Returned as-is by getViewType. ItemAdapter sizes its type count from the largest value, so a
     * value of 7 makes the count at least 8.
     */
    private final int viewType;

    public AdvancedOptionsItem(RouteOptionsEditor options, int viewType) {
        this.options = options;
        this.viewType = viewType;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parentView) {
        // Setup runs only for a freshly inflated view. A recycled convertView keeps the checked
        // state and listeners from when it was inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.directions_request_options_advanced, parentView, false);
            setupWalkingSpeed(convertView);
            setupWalkingDistance(convertView);
            setupAccessibility(convertView);
        }
        return convertView;
    }

    private void setupAccessibility(View convertView) {
        // When accessibility is hidden, the whole section is removed from the layout and no
        // listener is attached, so the editor's accessibility value is never changed from here.
        if (RouteOptionsEditor.isAccessibilityHidden()) {
            ViewGroup accessibilityLayout = (ViewGroup) convertView.findViewById(R.id.accessibilityLayout);
            accessibilityLayout.setVisibility(View.GONE);
        }
        else {
            RadioGroup group = (RadioGroup) convertView.findViewById(R.id.accessibilityRadioGroup);
            // The editor's boolean selects one of two buttons: true checks Required, false checks
            // Don't mind.
            RadioButton accessibility = (RadioButton) group.findViewById(options.isAllAccessibilityOptions() ? R.id.accessibilityRequired : R.id.accessibilityDontMind);
            accessibility.setChecked(true);
    
            RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
    
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any checked id other than Required clears the all-accessibility flag,
                    // including the Don't mind id.
                    final boolean all = checkedId == R.id.accessibilityRequired;
                    options.setAllAccessibilityOptions(all);
                }
            };
            group.setOnCheckedChangeListener(listener);
        }
    }

    private void setupWalkingDistance(View convertView) {
        RadioGroup group = (RadioGroup) convertView.findViewById(R.id.walkingDistanceRadioGroup);
        RouteOptionsEditor.WalkDistance distance = options.getDistance();
        int checkedId;
        // Medium shares the default branch, so any value other than Short or Long still checks a
        // button.
        switch (distance) {
            case Short:
                checkedId = R.id.walkingDistanceShort;
                break;
            case Long:
                checkedId = R.id.walkingDistanceLong;
                break;
            case Medium:
            default:
                checkedId = R.id.walkingDistanceMedium;
                break;
        }
        RadioButton walkingSpeed = (RadioButton) group.findViewById(checkedId);
        walkingSpeed.setChecked(true);

        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Reverses the switch above: the Short and Long ids map directly, and every other
                // id becomes Medium.
                RouteOptionsEditor.WalkDistance distance = checkedId == R.id.walkingDistanceShort
                        ? RouteOptionsEditor.WalkDistance.Short
                        : checkedId == R.id.walkingDistanceLong
                        ? RouteOptionsEditor.WalkDistance.Long
                        : RouteOptionsEditor.WalkDistance.Medium;
                options.setDistance(distance);
            }
        };
        group.setOnCheckedChangeListener(listener);
    }

    private void setupWalkingSpeed(View convertView) {
        RadioGroup group = (RadioGroup) convertView.findViewById(R.id.walkingSpeedRadioGroup);
        RouteOptionsEditor.WalkSpeed speed = options.getSpeed();
        int checkedId;
        // Works like the distance switch: Slow and Fast check their own buttons, while Normal and
        // any unmatched value check Normal.
        switch (speed) {
            case Slow:
                checkedId = R.id.walkingSpeedSlow;
                break;
            case Fast:
                checkedId = R.id.walkingSpeedFast;
                break;
            case Normal:
            default:
                checkedId = R.id.walkingSpeedNormal;
                break;
        }
        RadioButton walkingSpeed = (RadioButton) group.findViewById(checkedId);
        walkingSpeed.setChecked(true);

        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than Slow or Fast becomes Normal, which mirrors the default
                // branch of the switch.
                RouteOptionsEditor.WalkSpeed speed = checkedId == R.id.walkingSpeedSlow
                        ? RouteOptionsEditor.WalkSpeed.Slow
                        : checkedId == R.id.walkingSpeedFast
                        ? RouteOptionsEditor.WalkSpeed.Fast
                        : RouteOptionsEditor.WalkSpeed.Normal;
                options.setSpeed(speed);
            }
        };
        group.setOnCheckedChangeListener(listener);
    }
}
