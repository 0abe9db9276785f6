/*
 * Retrofit interface that sends an address and a language as query parameters to a geocoding
 * endpoint and delivers the parsed Results through a callback.
 */
package ru.fentador.api.interfaces.Google;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

import ru.fentador.api.json.Goole.GeoCode.Results;

public interface Geocode {

	@GET("/maps/api/geocode/json")
	void geocode(@Query("address") String address, @Query("language") String language, Callback<Results> cb);
}
