/*
 * Gson link from the metadata property to AddressDetails, where the structured address tree
 * begins.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class GeocoderMetaData {

    @SerializedName("AddressDetails")
    private AddressDetails addressDetails;

    public AddressDetails getAddressDetails() {
        return addressDetails;
    }
}
