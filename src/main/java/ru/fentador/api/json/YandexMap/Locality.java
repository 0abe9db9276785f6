/*
 * Gson node naming a city or town, with an optional Thoroughfare that getAddress reads for street
 * and house.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class Locality {

    @SerializedName("LocalityName")
    private String localityName;

    @SerializedName("Thoroughfare")
    private Thoroughfare thoroughfare;

    public Thoroughfare getThoroughfare() {
        return thoroughfare;
    }

    public String getLocalityName() {
        return localityName;
    }
}
