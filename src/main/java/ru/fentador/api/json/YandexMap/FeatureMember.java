/*
 * Gson wrapper for one entry of the feature list, holding its GeoObject.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class FeatureMember {

    @SerializedName("GeoObject")
    private GeoObject geoObject;

    public GeoObject getGeoObject() {
        return geoObject;
    }
}
