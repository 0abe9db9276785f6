/*
 * Extends Route with the car side's confirmation of a join request, kept both as an int flag and
 * as a status string.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

/**
 * Класс соответствующий заявке на участие в моей поездке
 */
public class RouteJoin extends Route {
    /**
     * Negative values kept apart from the 0 and 1 confirmation flags; getCarConfirm returns the
     * raw int without mapping it.
     */
    public static int CAR_CONFIRM_TRAVEL = -1;
    public static int CAR_NO_CONFIRM_TRAVEL = -2;

    @SerializedName("status_car_confirm")
    private String status_car_confirm;
    @SerializedName("is_car_confirm")
    private int is_car_confirm;

    public RouteJoin() {

    }

    public int getCarConfirm() { return is_car_confirm; }

    public String getStatusCarConfirm() { return status_car_confirm; }
}
