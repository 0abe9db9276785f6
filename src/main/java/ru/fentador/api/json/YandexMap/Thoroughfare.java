/*
 * Gson node for a street: its name and an optional Premise carrying the house number, both read by
 * getAddress.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class Thoroughfare {

    @SerializedName("ThoroughfareName")
    private String thoroughfareName;

    @SerializedName("Premise")
    private Premise premise;

    public String getThoroughfareName() {
        return thoroughfareName;
    }

    public Premise getPremise() {
        return premise;
    }
}
