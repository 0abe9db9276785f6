/*
 * Builds a new Retrofit client for the Billing interface on each call, against Api.getBaseUrl()
 * with logging set to NONE.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.Billing;

public class BillingService {

    public static Billing getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(Billing.class);
    }

}
