package com.lanraren.buschecker.datamodel.v2;

import com.google.gson.annotations.SerializedName;

//Serialized by the API value rather than the ordinal value of the type
public enum TravelContexts {
	/**
	 * Gson reads and writes the quoted number, so renaming or reordering constants keeps the wire
	 * format, but changing a string breaks it.
	 */
	@SerializedName("0") Transit(0),
	@SerializedName("1") Driving(1),
	@SerializedName("2") Walking(2),
	@SerializedName("3") Cycling(3);
	
	private final int value;
	
	private TravelContexts(int value) {
		this.value = value;
	}
	
	public int getValue() { return value; }
}
