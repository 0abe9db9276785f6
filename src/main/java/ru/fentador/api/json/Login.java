/*
 * Gson model of a login reply that carries a token string and a City; each is null when its key is
 * missing.
 */
package ru.fentador.api.json;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.City.City;

public class Login {
    @SerializedName("token")
    private String token;
    @SerializedName("city")
    private City city;

    public City getCity() {
        return city;
    }

    public String getToken() {
        return token;
    }
}
