/*
 * Shows a fixed layout and nothing else: onCreateView inflates fragment_blank without attaching
 * it, leaving the framework to add the returned view to the container.
 */
package com.lanraren.buschecker.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanraren.res.R;
import com.lanraren.ui.FragmentBase;

/**
 * A simple {@link FragmentBase} subclass.
 */
public class BlankFragment extends FragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_blank, container, false);
    }
}
