/*
 * Gson holder of the house number that getAddress copies into the address item.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class Premise {

    @SerializedName("PremiseNumber")
    private String premiseNumber;

    public String getPremiseNumber() {
        return premiseNumber;
    }
}
