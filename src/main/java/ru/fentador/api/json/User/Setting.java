/*
 * Gson model with a single private price_left string and no accessors.
 */
package ru.fentador.api.json.User;

import com.google.gson.annotations.SerializedName;

public class Setting {

    public Setting() {
    }

    @SerializedName("price_left")
    private String priceLeft;
}
