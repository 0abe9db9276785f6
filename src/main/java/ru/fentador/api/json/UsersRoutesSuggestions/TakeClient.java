/*
 * Gson target for a start flag; isStart is true only when is_start equals 1, so a missing key
 * reads as false.
 */
package ru.fentador.api.json.UsersRoutesSuggestions;

import com.google.gson.annotations.SerializedName;

public class TakeClient {

    @SerializedName("is_start")
    private int is_start;

    public boolean isStart() {
        return is_start == 1;
    }
}
