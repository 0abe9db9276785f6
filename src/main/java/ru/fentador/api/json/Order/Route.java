/*
 * Models a route offered or joined by a user, read by Gson. It holds short and full addresses,
 * start and end coordinates, passenger count, start time, cost, distance, weekday numbers with
 * their text form, the next day instance, a nested join, the departure and arrival cities and
 * counters. Integer flags become booleans by comparison with 1. RouteJoin extends this class, so
 * every route field is inherited by a join.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.fentador.api.json.City.City;
import ru.fentador.api.json.User.User;

/**
 * Класс соответствующий моделе Route
 */
public class Route {
    /**
     * TYPE_CLIENT and TYPE_CAR are mutable statics with the same values as the constants in
     * SearchRoute.
     */
    public static int TYPE_CLIENT = 0;
    public static int TYPE_CAR = 1;

    @SerializedName("id")
    private String id;
    @SerializedName("hash")
    private String hash;
    @SerializedName("address_full_from")
    private String address_full_from;
    @SerializedName("address_full_to")
    private String address_full_to;
    @SerializedName("address_from")
    private String address_from;
    @SerializedName("address_to")
    private String address_to;
    @SerializedName("from_lat")
    private double from_lat;
    @SerializedName("from_lng")
    private double from_lng;
    @SerializedName("to_lat")
    private double to_lat;
    @SerializedName("to_lng")
    private double to_lng;
    @SerializedName("passengers")
    private int passengers;
    @SerializedName("start_time")
    private String start_time;
    @SerializedName("cost")
    private String cost;
    @SerializedName("distance")
    private String distance;
    @SerializedName("user")
    private User user;
    /**
     * The days list is null when the key is absent, and getWeeks returns this same list.
     */
    @SerializedName("days")
    private ArrayList<Integer> days;
    @SerializedName("days_string")
    private String days_string;
    @SerializedName("is_my")
    private int is_my;
    /**
     * The next day is a RouteDay with its own join counts and flags, and is null when absent.
     */
    @SerializedName("next_day")
    private RouteDay next_day;
    @SerializedName("type")
    private int type;
    /**
     * RouteJoin is a subclass of Route, so a nested join can itself hold a join_route, nesting as
     * deep as the JSON goes.
     */
    @SerializedName("join_route")
    private RouteJoin join_route;
    @SerializedName("passengers_word")
    private String passengers_word;
    @SerializedName("count_car")
    private int count_car;
    @SerializedName("city_from")
    private City city_from;
    @SerializedName("city_to")
    private City city_to;
    /**
     * These counters are primitive ints and become 0 when their keys are missing.
     */
    @SerializedName("count_suggestions")
    private int count_suggestions;

    public Route() {

    }

    public User getUser() {
        return user;
    }

    public String getCost() {
        return cost;
    }

    public String getDistance() {
        return distance;
    }

    public String getAddressFullFrom() {
        return address_full_from;
    }

    public String getAddressFullTo() {
        return address_full_to;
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

    /**
     * Converts the int count to text: 3 gives "3", and a missing key gives "0".
     */
    public String getPassengersString() {
        return String.valueOf(passengers);
    }

    public int getPassengers() {
        return passengers;
    }

    /**
     * True only when is_my equals 1.
     */
    public boolean isMy() {
        return is_my == 1;
    }

    public String getDaysString() { return days_string; }

    public RouteDay getNextDay() { return next_day; }

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Returns the list read from the days key.
     */
    public ArrayList<Integer> getWeeks() {
        return days;
    }

    public String getStartTime() { return start_time; }

    public int getType() { return type; }

    public RouteJoin getJoinRoute() { return join_route; }

    public String getPassengersWord() { return passengers_word; }

    public int getCountCar() {
        return count_car;
    }

    public City getCityFrom() {
        return city_from;
    }

    public City getCityTo() {
        return city_to;
    }

    public int getCountSuggestions() {
        return count_suggestions;
    }
}
