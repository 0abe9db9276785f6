/*
 * Builds a new Retrofit OrdersCars client on each call, aimed at Api.getBaseUrl() with logging set
 * to NONE, so the URL is read per call.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.OrdersCars;

public class OrdersCarsService {

    public static OrdersCars getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(OrdersCars.class);
    }

}
