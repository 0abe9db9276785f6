/*
 * Extends Order with the trip data for the car side. It adds addresses, the coordinates of the
 * start, the destination and the car, left and right price strings, a single join, a status and
 * route flags. Gson fills the inherited fields and these fields from one JSON object.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

/**
 * No field here may reuse a JSON name declared in Order, because Gson rejects a class hierarchy
 * that declares the same JSON field name twice.
 */
public class OrderCar extends Order {
    @SerializedName("address_from")
    private String address_from;
    @SerializedName("address_to")
    private String address_to;
    /**
     * The coordinates are primitive doubles, so missing keys give 0.0, while OrderCore keeps the
     * same keys as nullable Double.
     */
    @SerializedName("from_lat")
    private double from_lat;
    @SerializedName("from_lng")
    private double from_lng;
    @SerializedName("to_lat")
    private double to_lat;
    @SerializedName("to_lng")
    private double to_lng;
    @SerializedName("car_lng")
    private double car_lng;
    @SerializedName("car_lat")
    private double car_lat;
    @SerializedName("price_right")
    private String price_right;
    @SerializedName("price_left")
    private String price_left;
    @SerializedName("join")
    private Join join;
    @SerializedName("status")
    private int status;
    @SerializedName("is_route")
    private int is_route;
    /**
     * type_route is boxed and can be null, but the two type checks below unbox it.
     */
    @SerializedName("type_route")
    private Integer type_route;

    public OrderCar() { }

    public int getStatus() {
        return status;
    }

    public String getAddressFrom() {
        return address_from;
    }

    public String getAddressTo() {
        return address_to;
    }

    public double getFromLat() {
        return from_lat;
    }

    public double getFromLng() {
        return from_lng;
    }

    public double getToLat() {
        return to_lat;
    }

    public double getToLng() {
        return to_lng;
    }

    public double getCarLat() {
        return car_lat;
    }

    public double getCarLng() {
        return car_lng;
    }

    public String getPriceRight() {
        return price_right;
    }

    public String getPriceLeft() {
        return price_left;
    }

    public Join getJoin() {
        return join;
    }

    /**
     * True only for is_route equal to 1.
     */
    public boolean isRoute() {
        return is_route == 1;
    }

    /**
     * Unboxes type_route, so the response must include it. A value of 1 means intercity, 0 means
     * city, and any other number, such as 2, makes both checks false.
     */
    public boolean isTypeRouteInterCity() {
        return type_route == 1;
    }

    public boolean isTypeRouteCity() {
        return type_route == 0;
    }
}
