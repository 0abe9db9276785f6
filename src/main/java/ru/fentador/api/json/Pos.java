/*
 * Gson model of one map position; the boxed lat and lng stay null when their keys are missing.
 */
package ru.fentador.api.json;

import com.google.gson.annotations.SerializedName;

public class Pos {
    @SerializedName("lng")
    private Double lng;
    @SerializedName("lat")
    private Double lat;

    public Double getLng() {
        return lng;
    }

    public Double getLat() {
        return lat;
    }
}
