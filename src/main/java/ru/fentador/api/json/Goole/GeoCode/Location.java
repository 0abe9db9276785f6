/*
 * Gson model of a coordinate pair; the boxed Doubles stay null when lat or lng is missing.
 */
package ru.fentador.api.json.Goole.GeoCode;

import com.google.gson.annotations.SerializedName;

public class Location {
	@SerializedName("lng")
	private Double lng;
	@SerializedName("lat")
	private Double lat;

	public Double getLng() {
		return lng;
	}

	public Double getLat() {
		return lat;
	}
}
