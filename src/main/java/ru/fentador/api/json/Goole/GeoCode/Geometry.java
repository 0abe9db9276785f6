/*
 * Gson model that holds the location of one geocode result item.
 */
package ru.fentador.api.json.Goole.GeoCode;

import com.google.gson.annotations.SerializedName;

public class Geometry {
	@SerializedName("location")
	private Location location;

	public Location getLocation() {
		return location;
	}
}
