/*
 * Gson model of a route's list of joins, plus an is_my flag. isMy turns that flag into a boolean
 * that is true only when it equals 1.
 */
package ru.fentador.api.json.Routes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Joins {

    @SerializedName("is_my")
    private int is_my;
    @SerializedName("joins")
    private ArrayList<Join> joins;

    public ArrayList<Join> getJoins() {
        return joins;
    }

    public boolean isMy() {
        return is_my == 1;
    }
}
