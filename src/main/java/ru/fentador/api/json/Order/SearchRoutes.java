package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Класс для получения моих созданных или включённых в ней поездках
 */
public class SearchRoutes {
    /**
     * This is null when the reply has no routes key, rather than an empty list.
     */
    @SerializedName("routes")
    private ArrayList<SearchRoute> routes;

    public SearchRoutes() {

    }

    public ArrayList<SearchRoute> getRoutes() {
        return routes;
    }
}
