/*
 * Gson node under AdministrativeArea holding the Locality that getAddress prefers when
 * AdministrativeArea is present.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class SubAdministrativeArea {

    @SerializedName("Locality")
    private Locality locality;

    public Locality getLocality() {
        return locality;
    }
}
