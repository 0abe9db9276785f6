/*
 * Gson model of car-side account info: a route count, the last chat id, a minimum cost string and
 * two flags. isRegister and isBalance treat only 1 as true, so any other number, or a missing key
 * read as 0, gives false.
 */
package ru.fentador.api.json.User;

import com.google.gson.annotations.SerializedName;

public class CarInfo {

    public CarInfo() {
    }

    @SerializedName("count_routes")
    private int count_routes;

    @SerializedName("is_register")
    private int is_register;

    @SerializedName("chat_last_id")
    private int chat_last_id;

    @SerializedName("is_balance")
    private int is_balance;

    @SerializedName("car_min_cost")
    private String car_min_cost;

    public int getCountRoutes() {
        return count_routes;
    }

    public boolean isRegister() {
        return is_register == 1;
    }

    public int getChatLastId() {
        return chat_last_id;
    }

    public boolean isBalance() {
        return is_balance == 1;
    }

    public String getCarMinCost() {
        return car_min_cost;
    }
}
