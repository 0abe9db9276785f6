package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.interfaces.SearchAddressCity;

public class SearchAddressCityService {

    /**
     * Uses its own external host (a setting defaulting to the fixed one), not the backend base URL.
     */
    public static SearchAddressCity getService() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("ru.fentador.address_search", "http://taxsee.ru"))
                .build()
                .create(SearchAddressCity.class);
    }

}
