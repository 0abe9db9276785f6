/*
 * Gson model of a user's settings: first and last name, car model and number, a balance with left
 * and right values, an avatar URL, a float rating and a car setup flag. All three balance values
 * stay strings as received, so callers must parse them before any arithmetic.
 */
package ru.fentador.api.json.User;

import com.google.gson.annotations.SerializedName;

public class GetSetting {

    public GetSetting() {
    }

    @SerializedName("user_name")
    private String user_name;

    @SerializedName("last_name")
    private String last_name;

    @SerializedName("car_model")
    private String car_model;

    @SerializedName("car_number")
    private String car_number;

    @SerializedName("balance")
    private String balance;

    @SerializedName("balance_left")
    private String balance_left;

    @SerializedName("balance_right")
    private String balance_right;

    @SerializedName("url_image")
    private String url_image;

    /**
     * Primitive float, so a missing key reads as 0 rather than null.
     */
    @SerializedName("rating")
    private float rating;

    /**
     * isSettingCar gives true only for 1; a missing key reads as 0 and gives false.
     */
    @SerializedName("is_setting_car")
    private int is_setting_car;

    public boolean isSettingCar() {
        return this.is_setting_car == 1;
    }

    public String getBalanceRight() {
        return this.balance_right;
    }

    public String getUserName() {
        return this.user_name;
    }

    public String getLastName() {
        return this.last_name;
    }

    public String getCarModel() {
        return this.car_model;
    }

    public String getCarNumber() {
        return this.car_number;
    }

    public String getBalance() {
        return this.balance;
    }

    public String getBalanceLeft() {
        return this.balance_left;
    }

    public String getUrlImage() {
        return this.url_image;
    }

    public float getRating() {
        return rating;
    }
}
