/*
 * Gson node in the geocoder address tree that reaches SubAdministrativeArea, which in turn holds a
 * nested Locality.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class AdministrativeArea {

    @SerializedName("SubAdministrativeArea")
    private SubAdministrativeArea subAdministrativeArea;

    public SubAdministrativeArea getSubAdministrativeArea() {
        return subAdministrativeArea;
    }
}
