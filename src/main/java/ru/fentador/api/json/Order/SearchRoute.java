/*
 * Holds a search result or list entry for one route. It has the id and hash, the driver's user
 * record, the start time, cost, distance, addresses and the joined and free seat counts, all read
 * by Gson. It keeps only a subset of the keys that Route reads.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.User.User;

/**
 * Класс для получения моих созданных или включённых в ней поездках
 * User - водитель
 */
public class SearchRoute {
    /**
     * TYPE_CLIENT and TYPE_CAR are not read by any method in this class.
     */
    public static int TYPE_CLIENT = 0;
    public static int TYPE_CAR = 1;
    @SerializedName("id")
    private String id;
    @SerializedName("user")
    private User user;
	@SerializedName("hash")
	private String hash;
    @SerializedName("start_time")
    private String start_time;
    @SerializedName("cost")
    private String cost;
    @SerializedName("distance")
    private String distance;
    @SerializedName("address_from")
    private String address_from;
    @SerializedName("address_to")
    private String address_to;
    /**
     * count_joins and count_free are boxed and become null when their keys are absent.
     */
    @SerializedName("count_joins")
    private Integer count_joins;
    @SerializedName("count_free")
    private Integer count_free;

    public SearchRoute() {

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

    public String getAddressFrom() {
        return address_from;
    }

    public String getAddressTo() {
        return address_to;
    }
	
	public String getId() {
        return id;
    }
	
	public String getHash() {
        return hash;
    }

    public String getStartTime() { return start_time; }

    public Integer getCountFree() { return count_free; }

    public Integer getCountJoins() { return count_joins; }
}
