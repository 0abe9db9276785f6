/*
 * Builds a new Retrofit UsersRoutesJoins client on each call, aimed at Api.getBaseUrl() with
 * logging set to NONE; nothing is cached between calls.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.UsersRoutesJoins;

public class UsersRoutesJoinsService {

    public static UsersRoutesJoins getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(UsersRoutesJoins.class);
    }

}
