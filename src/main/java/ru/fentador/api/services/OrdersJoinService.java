/*
 * Builds a new Retrofit OrdersJoin client on each call, aimed at Api.getBaseUrl() with logging set
 * to NONE, so the URL is read per call.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.OrdersJoin;

public class OrdersJoinService {

    public static OrdersJoin getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(OrdersJoin.class);
    }

}
