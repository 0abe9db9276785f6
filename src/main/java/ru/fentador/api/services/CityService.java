/*
 * Builds a fresh Retrofit City client per call against Api.getBaseUrl(), with the adapter's
 * default log level.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.City;

public class CityService {
    public static City getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .build()
                .create(City.class);
    }
}
