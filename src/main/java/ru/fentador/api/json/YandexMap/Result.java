/*
 * Top-level Gson target for a geocoder reply, wrapping the "response" object.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }
}
