/*
 * Gson model of a city, exposed only through getters. Gson fills the fields by the JSON names in
 * the annotations. A Java field can therefore be renamed with no effect, but changing a
 * SerializedName value breaks parsing of server replies and of the copies already cached in
 * preferences.
 */
package ru.fentador.api.json.City;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A city as the server sends it. Serializable because screens pass it with putExtra("city", …), and
 * it is cached in preferences as JSON under the same keys. lat and lng are boxed, so a missing
 * coordinate stays null; code is null for a city without an address-search code.
 */
public class City implements Serializable {
	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("code")
	private String code;
	@SerializedName("lat")
	private Double lat;
	@SerializedName("lng")
	private Double lng;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLng() {
		return lng;
	}
}
