/*
 * Static factories that produce Retrofit clients for five backend interfaces, all pointed at
 * Api.getBaseUrl() with request logging turned off. Each call builds a new RestAdapter and proxy,
 * so the base URL is read at call time, and a caller that keeps a returned client keeps the
 * endpoint it was built with. No state is shared between the calls.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.Cars;
import ru.fentador.api.interfaces.Routes;
import ru.fentador.api.interfaces.User;
import ru.fentador.api.interfaces.UsersRoutes;
import ru.fentador.api.interfaces.UsersRoutesSuggestions;

public class ApiService {

    /**
     * Every getter repeats the same builder chain, so a change to endpoint or log level has to be
     * made in each one to keep them alike.
     */
    public static Cars getCars() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(Cars.class);
    }

    public static Routes getRoutes() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(Routes.class);
    }

    public static UsersRoutesSuggestions getUsersRoutesSuggestions() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(UsersRoutesSuggestions.class);
    }

    public static User getUser() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(User.class);
    }

    public static UsersRoutes getUsersRoutes() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build()
                .create(UsersRoutes.class);
    }

}
