package com.lanraren.ui;

import android.support.v4.app.Fragment;

/**
 * Overrides onDestroyView() only to call through to the superclass.
 */
public class FragmentBase extends Fragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
