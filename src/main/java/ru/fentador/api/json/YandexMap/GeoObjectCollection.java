/*
 * Gson holder for the featureMember list; a missing key leaves the empty list from the initializer
 * rather than null.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GeoObjectCollection {

    @SerializedName("featureMember")
    private ArrayList<FeatureMember> featureMember = new ArrayList<>();

    public ArrayList<FeatureMember> getFeatureMember() {
        return featureMember;
    }
}
