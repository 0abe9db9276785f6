/*
 * Builds a new Retrofit client for the Order interface on each call, against Api.getBaseUrl() with
 * request logging set to NONE.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.Order;

public class OrderService {

    public static Order getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(Order.class);
    }
}
