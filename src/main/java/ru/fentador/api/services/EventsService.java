/*
 * Builds a new Retrofit Events client on each call, aimed at Api.getBaseUrl() and using the
 * adapter's default log level.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.Events;

public class EventsService {

    public static Events getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .build()
                .create(Events.class);
    }

}
