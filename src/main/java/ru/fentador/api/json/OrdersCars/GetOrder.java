/*
 * Gson model of one order in the cars' order list. It holds the user, id and hash, a price range
 * kept as two strings, from and to addresses with their coordinates, and two flags sent as
 * integers. Getters return the fields as they are, except the two flags, which become booleans by
 * comparison with 1.
 */
package ru.fentador.api.json.OrdersCars;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.User.User;

public class GetOrder {

    @SerializedName("user")
    private User user;
    @SerializedName("hash")
    private String hash;
    @SerializedName("id")
    private String id;
    @SerializedName("price_left")
    private String price_left;
    @SerializedName("price_right")
    private String price_right;
    @SerializedName("address_from")
    private String address_from;
    @SerializedName("address_to")
    private String address_to;
    /**
     * Coordinates are primitive doubles, so a missing key reads as 0.0 rather than null.
     */
    @SerializedName("from_lat")
    private double from_lat;
    @SerializedName("from_lng")
    private double from_lng;
    @SerializedName("to_lat")
    private double to_lat;
    @SerializedName("to_lng")
    private double to_lng;
    /**
     * isJoin and isWork treat only 1 as true, so 0, 2 or a missing key (read as the default 0) all
     * give false.
     */
    @SerializedName("is_join")
    private int is_join;
    @SerializedName("is_work")
    private int is_work;

    public User getUser() {
        return user;
    }

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public String getPriceLeft() {
        return price_left;
    }

    public String getPriceRight() {
        return price_right;
    }

    public String getAddressFrom() {
        return address_from;
    }

    public String getAddressTo() {
        return address_to;
    }

    public boolean isJoin() {
        return is_join == 1;
    }

    public boolean isWork() {
        return is_work == 1;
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
}
