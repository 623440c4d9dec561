package com.lanraren.ui;

import android.support.v4.app.DialogFragment;

/**
 * Overrides onDestroyView() only to call through to the superclass.
 */
public class SupportFragmentBase extends DialogFragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
