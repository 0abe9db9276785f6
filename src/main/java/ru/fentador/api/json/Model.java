/*
 * Gson model of an object reference, an id and a hash held as strings.
 */
package ru.fentador.api.json;

import com.google.gson.annotations.SerializedName;

public class Model {
    @SerializedName("hash")
    private String hash;

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }
}
