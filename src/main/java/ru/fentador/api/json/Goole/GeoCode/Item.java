/*
 * Gson model of one geocode result, whose address components and geometry Results.getAddressItems
 * reads to build an AddressItem; each is null when its key is missing.
 */
package ru.fentador.api.json.Goole.GeoCode;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.fentador.api.json.Goole.GeoCode.AddressComponent.AddressComponent;

public class Item {
	@SerializedName("address_components")
	private ArrayList<AddressComponent> address_components;

	@SerializedName("geometry")
	private Geometry geometry;

	public ArrayList<AddressComponent> getAddressComponents() {
		return address_components;
	}

	public Geometry getGeometry() {
		return geometry;
	}
}
