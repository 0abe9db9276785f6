/*
 * Builds a new Retrofit Setting client on each call, aimed at Api.getBaseUrl() and using the
 * adapter's default log level.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.Setting;

public class SettingService {

    public static Setting getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .build()
                .create(Setting.class);
    }

}
