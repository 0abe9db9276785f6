/*
 * Builds a fresh Retrofit Logs client per call against Api.getBaseUrl(), with the adapter's
 * default log level.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.Logs;

public class LogsService {

    public static Logs getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .build()
                .create(Logs.class);
    }

}
