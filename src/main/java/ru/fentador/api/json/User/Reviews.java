/*
 * Gson model of reviews: the "items" array as ReviewsItem entries plus a User. Each is null when
 * its key is absent.
 */
package ru.fentador.api.json.User;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Reviews {

    @SerializedName("items")
    private ArrayList<ReviewsItem> items;

    @SerializedName("user")
    private User user;

    public ArrayList<ReviewsItem> getReviews() {
        return items;
    }

    public User getUser() {
        return user;
    }
}
