/*
 * Gson target for one suggestion entry: a nested user plus hash, cost, status and id, each read
 * from the JSON key of the same name and exposed only through getters.
 */
package ru.fentador.api.json.UsersRoutes;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.User.User;

public class Suggestion {

    @SerializedName("user")
    private User user;

    @SerializedName("hash")
    private String hash;

    /**
     * cost and status are primitive ints, so a missing key leaves them at 0 rather than null.
     */
    @SerializedName("cost")
    private int cost;

    @SerializedName("status")
    private int status;

    @SerializedName("id")
    private String id;

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public int getCost() {
        return cost;
    }

    public String getHash() {
        return hash;
    }

    public String getId() {
        return id;
    }
}
