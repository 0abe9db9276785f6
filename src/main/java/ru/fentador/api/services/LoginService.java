/*
 * Builds a fresh Retrofit Login client per call against Api.getBaseUrl(), with the adapter's
 * default log level.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.Login;

public class LoginService {

    public static Login getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .build()
                .create(Login.class);
    }
}
