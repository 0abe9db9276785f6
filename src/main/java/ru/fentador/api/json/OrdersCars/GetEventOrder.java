/*
 * Gson model read from a server reply. Both bounds are kept as the strings the JSON carries and
 * are never parsed here.
 */
package ru.fentador.api.json.OrdersCars;

import com.google.gson.annotations.SerializedName;

/**
 * The driver's saved event-order subscription. from is null when none is saved.
 */
public class GetEventOrder {

    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
