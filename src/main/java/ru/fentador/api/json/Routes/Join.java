/*
 * Gson model of one join on a route. It holds the Route it refers to, a confirm value returned as
 * a raw int, and an ownership flag.
 */
package ru.fentador.api.json.Routes;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.Order.Route;

public class Join {

    @SerializedName("route")
    private Route route;

    @SerializedName("is_confirm")
    private int is_confirm;

    @SerializedName("is_my")
    private int is_my;

    public int getIsConfirm() {
        return is_confirm;
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Only the value 1 counts as true.
     */
    public boolean isMy() {
        return is_my == 1;
    }
}
