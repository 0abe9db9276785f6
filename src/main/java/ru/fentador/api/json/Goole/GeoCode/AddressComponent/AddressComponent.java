/*
 * Gson model of one address component, filled from the annotated JSON keys. Callers match a
 * component by its types list, which stays null when the key is absent, and then read its short
 * name.
 */
package ru.fentador.api.json.Goole.GeoCode.AddressComponent;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One element of a geocode result's address_components, e.g. types ["route"] with the street name.
 */
public class AddressComponent {
	@SerializedName("long_name")
	private String long_name;
	@SerializedName("short_name")
	private String short_name;
	@SerializedName("types")
	private ArrayList<String> types;

	public String getShortName() {
		return short_name;
	}

	public ArrayList<String> getTypes() {
		return types;
	}
}
