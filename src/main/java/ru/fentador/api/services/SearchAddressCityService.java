package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.interfaces.SearchAddressCity;

public class SearchAddressCityService {

    /**
     * Uses a fixed external host, not the backend base URL.
     */
    public static SearchAddressCity getService() {
        return new RestAdapter.Builder()
                .setEndpoint("http://taxsee.ru")
                .build()
                .create(SearchAddressCity.class);
    }

}
