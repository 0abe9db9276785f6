/*
 * Gson model that wraps the "routes" array as a list of RoutePublic. The list is null when the key
 * is absent.
 */
package ru.fentador.api.json.Routes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class All {

    public All() {
    }

    @SerializedName("routes")
    private ArrayList<RoutePublic> routes;

    public ArrayList<RoutePublic> getRoutes() {
        return routes;
    }
}
