/*
 * Gson model of a reply that lists car positions as Pos entries; Gson leaves the list null when
 * the cars key is missing.
 */
package ru.fentador.api.json.Cars;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.fentador.api.json.Pos;

public class Map {
    @SerializedName("cars")
    private ArrayList<Pos> cars;

    public ArrayList<Pos> getCars() {
        return cars;
    }
}
