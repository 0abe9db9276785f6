/*
 * Gson model exposing only the avatar URL sent as "url_image".
 */
package ru.fentador.api.json.User;

import com.google.gson.annotations.SerializedName;

public class SettingAvatar {

    public SettingAvatar() {
    }

    @SerializedName("url_image")
    private String url_image;

    public String getUrlImage() {
        return this.url_image;
    }
}
