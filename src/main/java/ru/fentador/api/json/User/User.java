/*
 * Gson model of a user profile. It holds coordinates, a status, id and hash, a phone hash, avatar
 * URL, full name, rating, counts of successful and failed orders, and a car description. Getters
 * return fields unchanged.
 */
package ru.fentador.api.json.User;

import com.google.gson.annotations.SerializedName;

public class User {

    public User() {
    }

    /**
     * lat, lng and status are boxed, so a missing key leaves them null and callers must check
     * before unboxing. The primitive rating and order counts read as 0 instead.
     */
    @SerializedName("lat")
    private Double lat;

    @SerializedName("lng")
    private Double lng;

    @SerializedName("status")
    private Integer status;

    @SerializedName("hash")
    private String hash;

    @SerializedName("id")
    private String id;

    @SerializedName("phone_hash")
    private String phone_hash;

    @SerializedName("url_image")
    private String url_image;

    @SerializedName("full_name")
    private String full_name;

    @SerializedName("rating")
    private float rating;

    @SerializedName("count_orders_success")
    private int count_orders_success;

    @SerializedName("count_orders_fail")
    private int count_orders_fail;

    @SerializedName("car")
    private String car;

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public int getCountOrdersFail() {
        return count_orders_fail;
    }

    public String getUrlImage() {
        return this.url_image;
    }

    public String getFullName() {
        return this.full_name;
    }

    public float getRating() {
        return this.rating;
    }

    public int getCountOrdersSuccess() {
        return this.count_orders_success;
    }

    public String getCar() {
        return this.car;
    }

    public String getId() {
        return this.id;
    }

    public String getHash() {
        return this.hash;
    }

    public String getPhoneHash() {
        return phone_hash;
    }

    public Integer getStatus() {
        return this.status;
    }
}
