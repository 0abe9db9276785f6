/*
 * Wraps a list of routes with a total count that is returned as a string.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Класс для получения коллекции моих поездок
 */
public class Routes {
    /**
     * The total count stays a string, and null when the key is absent.
     */
    @SerializedName("count_public_all")
    private String count_public_all;
    @SerializedName("routes")
    private ArrayList<Route> routes;

    public Routes() {

    }

    public String getCountPublicAll() { return count_public_all; }

    public ArrayList<Route> getRoutes() { return routes; }
}
