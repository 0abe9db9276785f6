/*
 * Gson node of the geocoder address tree; a country may carry its Locality directly or under
 * AdministrativeArea, and GeoObject.getAddress checks both places.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("AdministrativeArea")
    private AdministrativeArea administrativeArea;

    @SerializedName("Locality")
    private Locality locality;

    public AdministrativeArea getAdministrativeArea() {
        return administrativeArea;
    }

    public Locality getLocality() {
        return locality;
    }
}
