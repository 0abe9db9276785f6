package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.interfaces.Google.Geocode;
import ru.fentador.api.interfaces.MapSearch;

public class MapSearchService {

    /**
     * Uses its own geocoder host (a setting defaulting to the fixed one), not Api.getBaseUrl().
     */
    public static MapSearch getYandex() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("ru.fentador.geocoder.yandex", "https://geocode-maps.yandex.ru/"))
                .build()
                .create(MapSearch.class);
    }

    /**
     * Uses its own Google Maps host (a setting defaulting to the fixed one), independent of the backend base URL.
     */
    public static Geocode getGoogle() {
        return new RestAdapter.Builder()
                .setEndpoint(System.getProperty("ru.fentador.geocoder.google", "https://maps.googleapis.com/"))
                .build()
                .create(Geocode.class);
    }

}
