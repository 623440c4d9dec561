/*
 * Builds the transfers panel, a radio group whose buttons come from the label and max-legs pairs
 * in the transfers array resource. Selecting a button sets the editor's maximum legs. getView
 * inflates the layout once and adds the buttons with the current value pre-checked. It attaches
 * the listener only after that, so the pre-check does not call the editor. hasTransfers reports
 * whether the array has any entries at all.
 */
package com.lanraren.buschecker.ui.adapter.items;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanraren.android.util.debug.DebugFlags;
import com.lanraren.app.R;
import com.lanraren.buschecker.ui.routing.RouteOptionsEditor;

public class TransfersOptionItem implements AdapterItem {

    private static final String TAG = TransfersOptionItem.class.getSimpleName();

    private RouteOptionsEditor options;
    private final int viewType;

    public TransfersOptionItem(RouteOptionsEditor options, int viewType) {
        this.options = options;
        this.viewType = viewType;
    }

    /**
     * Only checks that the array has any entries; it does not check pairing. The TypedArray is
     * recycled before returning.
     */
    public static boolean hasTransfers(Context context) {
        TypedArray tao = context.getResources().obtainTypedArray(R.array.transfers);
        final boolean showTransfers = tao.length() > 0;
        tao.recycle();
        return showTransfers;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parentView) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.directions_request_options_options, parentView, false);

            RadioGroup group = (RadioGroup) convertView.findViewById(R.id.transfersRadioGroup);
            addTransferButtons(inflater, group);

            RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int selectedRadioButtonViewId) {
                    View selectedRadioButton = radioGroup.findViewById(selectedRadioButtonViewId);
                    if (selectedRadioButton != null) {
                        // Each button's tag holds its max-legs value as an Integer, set in
                        // addTransferButtons. A null tag or a negative value, such as the -1
                        // default for an unreadable entry, leaves the editor unchanged.
                        Integer mods = (Integer) selectedRadioButton.getTag();
                        if (mods != null) {
                            int modifier = mods.intValue();

                            if (modifier >= 0) {
                                options.setMaximumLegs(modifier);
                            }
                        }
                    }
                }

            };
            group.setOnCheckedChangeListener(listener);
        }
        return convertView;
    }

    private void addTransferButtons(LayoutInflater inflater, RadioGroup group) {
        Resources resources = group.getContext().getResources();
        TypedArray tao = resources.obtainTypedArray(R.array.transfers);

        // An odd length means a label has no max-legs value. For example, five entries throw,
        // while six give three buttons.
        if (tao.length() % 2 != 0) {
            throw new IllegalArgumentException("Invalid (ODD) number of entries in R.array.transfers");
        }

        int numEntries = tao.length() / 2;
        // At most five buttons are built, and any pairs after the fifth are ignored.
        if (numEntries > 5) {
            numEntries = 5;
        }

        int currentModifier = options.getMaximumLegs();

        // transfers is an array of "String, Integer" label, max-legs pairs
        for (int i = 0; i < numEntries; i++) {
            String label = tao.getString(i * 2);
            // Defaults to -1 when the value slot holds no integer. The listener ignores negative
            // values, so such a button can be checked but changes nothing.
            int maxLegs = tao.getInt(i * 2 + 1, -1);

            if (DebugFlags.enabled) {
                Log.i(TAG, "Found Transfer value: ('" + label + ", " + maxLegs + "')");
            }

            RadioButton button = (RadioButton) inflater.inflate(R.layout.directions_request_options_transfer_button, group, false);
            // Ids are the pair indexes 0 to 4. The listener uses findViewById to get from the
            // checked id back to the button and its tag.
            button.setId(i);
            button.setText(label);
            button.setTag(maxLegs);
            // Pre-checks the button whose value equals the editor's current maximum legs. If no
            // value matches, no button starts checked.
            if (maxLegs == currentModifier) {
                button.setChecked(true);
            }

            // A spacer goes before every button except the first, so n buttons get n-1 spacers:
            // three buttons get two spacers.
            if (i != 0) {
                View spaceView = inflater.inflate(R.layout.directions_request_options_transfer_spacer, group, false);
                group.addView(spaceView);
            }
            group.addView(button);
        }

        tao.recycle();
    }

}
