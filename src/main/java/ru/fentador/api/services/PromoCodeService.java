/*
 * Builds a new Retrofit PromoCode client on each call, aimed at Api.getBaseUrl() and using the
 * adapter's default log level.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.PromoCode;

public class PromoCodeService {

    public static PromoCode getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .build()
                .create(PromoCode.class);
    }

}
