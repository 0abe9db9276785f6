/*
 * Gson model of a client-side order. It adds two fields to the fields shared through OrderCore: a
 * list of Join entries and the User sent as "car_user".
 */
package ru.fentador.api.json.Order.Client;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.fentador.api.json.Order.Join;
import ru.fentador.api.json.Order.OrderCore;
import ru.fentador.api.json.User.User;

public class Order extends OrderCore {

    @SerializedName("joins")
    private ArrayList<Join> joins;

    @SerializedName("car_user")
    private User car_user;

    public User getCarUser() {
        return car_user;
    }

    /**
     * Gson leaves a field unset when its key is missing, so this returns null in that case and not
     * an empty list.
     */
    public ArrayList<Join> getJoins() {
        return joins;
    }
}
