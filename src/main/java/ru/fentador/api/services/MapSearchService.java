package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.interfaces.Google.Geocode;
import ru.fentador.api.interfaces.MapSearch;

public class MapSearchService {

    /**
     * Uses a fixed geocoder host, not Api.getBaseUrl().
     */
    public static MapSearch getYandex() {
        return new RestAdapter.Builder()
                .setEndpoint("https://geocode-maps.yandex.ru/")
                .build()
                .create(MapSearch.class);
    }

    /**
     * Uses a fixed Google Maps host, independent of the backend base URL.
     */
    public static Geocode getGoole() {
        return new RestAdapter.Builder()
                .setEndpoint("https://maps.googleapis.com/")
                .build()
                .create(Geocode.class);
    }

}
