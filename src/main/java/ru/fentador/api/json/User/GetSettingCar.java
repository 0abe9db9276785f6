/*
 * Gson model of a single car setup flag, true only when the value is 1.
 */
package ru.fentador.api.json.User;

import com.google.gson.annotations.SerializedName;

public class GetSettingCar {

    public GetSettingCar() {
    }

    @SerializedName("is_setting_car")
    private int is_setting_car;

    public boolean isSettingCar() {
        return this.is_setting_car == 1;
    }
}
