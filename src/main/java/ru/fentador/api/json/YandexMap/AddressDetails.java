/*
 * Gson link from geocoder metadata to the Country object under "Country".
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class AddressDetails {

    @SerializedName("Country")
    private Country country;

    public Country getCountry() {
        return country;
    }
}
