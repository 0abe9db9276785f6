/*
 * Gson holder of a position string that getLat and getLng split on a space, reading the second and
 * first token respectively.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class Point {

    // "lng lat", separated by a space
    @SerializedName("pos")
    private String pos;

    /**
     * A missing or unparsable token yields null, e.g. "37.6 55.7" gives lat 55.7 and lng 37.6; a
     * null pos throws because split runs outside the try.
     */
    public Double getLat() {
        String[] tokens = pos.split(" ");
        Double d = null;
        try {
            d = Double.valueOf(tokens[1]);
        } catch (Exception e) {

        }

        return d;
    }

    public Double getLng() {
        String[] tokens = pos.split(" ");
        Double d = null;
        try {
            d = Double.valueOf(tokens[0]);
        } catch (Exception e) {

        }

        return d;
    }
}
