package com.lanraren.ui;

import android.support.v4.app.k;

/**
 * Overrides v() only to call through to the superclass.
 */
public class SupportFragmentBase extends k {
    @Override
    public void v() {
        super.v();
    }
}
