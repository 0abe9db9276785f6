/*
 * Serializable Gson wrapper around a single City sent under the city key.
 */
package ru.fentador.api.json.City;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResultCity implements Serializable {
	@SerializedName("city")
	private City city;

	public City getCity() {
		return city;
	}
}
