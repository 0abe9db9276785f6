/*
 * Gson model of a route shown publicly. It holds its user, the next RouteDay, id and hash, cost,
 * short and full addresses, start time, passenger count, a status code and an ownership flag.
 * Cost, start time and passengers stay strings exactly as received.
 */
package ru.fentador.api.json.Routes;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.Order.RouteDay;
import ru.fentador.api.json.User.User;

public class RoutePublic {

    /**
     * Codes to compare with getStatus: 0 waiting, 1 taken by a client, 2 cancelled by a client.
     * They are public static but not final, so any code can reassign them.
     */
    public static int STATUS_WAITING = 0;
    public static int STATUS_CLIENT_TAKE = 1;
    public static int STATUS_CLIENT_CANCEL = 2;

    public RoutePublic() {
    }

    @SerializedName("next_day")
    private RouteDay next_day;

    @SerializedName("user")
    private User user;

    @SerializedName("id")
    private String id;

    @SerializedName("hash")
    private String hash;

    @SerializedName("cost")
    private String cost;

    @SerializedName("address_from")
    private String address_from;

    @SerializedName("address_to")
    private String address_to;

    @SerializedName("address_full_from")
    private String address_full_from;

    @SerializedName("address_full_to")
    private String address_full_to;

    @SerializedName("is_my")
    private int is_my;

    @SerializedName("start_time")
    private String start_time;

    /**
     * Raw int from the server; a missing key reads as 0, which matches STATUS_WAITING.
     */
    @SerializedName("status")
    private int status;

    @SerializedName("passengers")
    private String passengers;


    public RouteDay getNextDay() {
        return next_day;
    }

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public String getCost() {
        return cost;
    }

    public String getAddressFrom() {
        return address_from;
    }

    public String getAddressTo() {
        return address_to;
    }

    public String getAddressFullFrom() {
        return address_full_from;
    }

    public String getAddressFullTo() {
        return address_full_to;
    }

    public User getUser() {
        return user;
    }

    /**
     * True only when is_my equals 1.
     */
    public boolean isMy() {
        return is_my == 1;
    }

    public String getStartTime() {
        return start_time;
    }

    public int getStatus() {
        return status;
    }

    public String getPassengers() {
        return passengers;
    }
}
