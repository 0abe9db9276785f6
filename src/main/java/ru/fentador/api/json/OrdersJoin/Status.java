/*
 * Gson model of two confirmation values, one for the car side and one for the client side. Both
 * are returned as raw ints, not booleans.
 */
package ru.fentador.api.json.OrdersJoin;

import com.google.gson.annotations.SerializedName;

public class Status {

    @SerializedName("is_confirm_car")
    private int is_confirm_car;

    @SerializedName("is_confirm_client")
    private int is_confirm_client;

    public int getConfirmCar() {
        return is_confirm_car;
    }

    public int getConfirmClient() {
        return is_confirm_client;
    }
}
