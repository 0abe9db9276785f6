/*
 * Gson model of join info for an order. It holds the users involved, an integer user type, a price
 * range as two strings and a passenger count kept as a string, all returned unchanged.
 */
package ru.fentador.api.json.OrdersJoin;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.fentador.api.json.User.User;

public class Info {

    @SerializedName("users")
    private ArrayList<User> users;

    /**
     * Kept as a raw int; no meaning is assigned to its values here.
     */
    @SerializedName("type_user")
    private int type_user;

    @SerializedName("price_left")
    private String price_left;

    @SerializedName("price_right")
    private String price_right;

    @SerializedName("count_passengers")
    private String count_passengers;

    public ArrayList<User> getUsers() {
        return users;
    }

    public int getTypeUser() {
        return type_user;
    }

    public String getPriceLeft() {
        return price_left;
    }

    public String getPriceRight() {
        return price_right;
    }

    public String getCountPassengers() {
        return count_passengers;
    }
}
