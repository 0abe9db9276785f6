/*
 * Gson model of one review, filled from the annotated JSON keys. The author is a nested User
 * parsed the same way and the date stays the server's string. rating is a primitive float, so a
 * missing rating reads as 0, not null.
 */
package ru.fentador.api.json.User;

import com.google.gson.annotations.SerializedName;

/**
 * One review of a user: who wrote it, the text, the date and the rating given.
 */
public class ReviewsItem {

    @SerializedName("user")
    private User user;

    @SerializedName("text")
    private String text;

    @SerializedName("date")
    private String date;

    @SerializedName("rating")
    private float rating;

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public float getRating() {
        return rating;
    }
}
