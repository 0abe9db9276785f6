/*
 * Gson model that wraps the list of City objects sent under the cities key.
 */
package ru.fentador.api.json.City;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAll {
	@SerializedName("cities")
	private ArrayList<City> cities;

	public ArrayList<City> getCities() {
		return cities;
	}
}
