/*
 * Two layout constants; ordinals follow their order, TabbedMapOrList first.
 */
package com.lanraren.buschecker.ui.activity;

/**
 * Whether Map and List are shown as tabs or side by side.
 */


public enum LayoutMode {
    TabbedMapOrList,
    MapAndList
    }
