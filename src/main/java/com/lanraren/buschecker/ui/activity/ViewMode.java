/*
 * Three view states, Unset, Map and List, in ordinal order.
 */
package com.lanraren.buschecker.ui.activity;

public enum ViewMode {
	Unset,
	Map,
	List	
}
