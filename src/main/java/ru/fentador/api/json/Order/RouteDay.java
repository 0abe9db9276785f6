/*
 * Holds one dated instance of a route together with its join state. It keeps counts of unconfirmed
 * and confirmed joins, the free and joined counts, the list of joined users, the start time and
 * the join id and hash. Gson fills it, and the 0 or 1 integer flags are exposed as booleans.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.fentador.api.json.User.User;

/**
 * Класс соответствующий модели склонированного заказа для моих поездок
 */
public class RouteDay {
    @SerializedName("id")
    private String id;
    @SerializedName("hash")
    private String hash;
    /**
     * The counts are boxed Integers, so absent keys give null, and callers must check before doing
     * arithmetic.
     */
    @SerializedName("count_null_confirm")
    private Integer count_null_confirm;
    @SerializedName("count_yes_confirm")
    private Integer count_yes_confirm;
    @SerializedName("is_active")
    private int is_active;
    @SerializedName("start_time")
    private String start_time;
    @SerializedName("count_joins")
    private Integer count_joins;
    @SerializedName("count_free")
    private Integer count_free;
    /**
     * status here is a string, unlike the int status in OrderCore and OrderCar.
     */
    @SerializedName("status")
    private String status;
    /**
     * Joined passengers are kept as User objects, not Join records.
     */
    @SerializedName("joins")
    private ArrayList<User> joins;
    @SerializedName("is_join")
    private int is_join;
    @SerializedName("is_start_time")
    private int is_start_time;
    @SerializedName("is_start")
    private int is_start;
    @SerializedName("join_id")
    private String join_id;
    @SerializedName("join_hash")
    private String join_hash;

    public String getId() { return id; }

    public String getHash() {
        return hash;
    }

    public Integer getCountNullConfirm() { return count_null_confirm; }

    public Integer getCountYesConfirm() {
        return count_yes_confirm;
    }

    /**
     * Each flag reads true only for the value 1; 0, an absent key or any other number gives false.
     */
    public boolean isActive() {
        return is_active == 1;
    }

    public String getStartTime() { return start_time; }

    public Integer getCountJoins() { return count_joins; }

    public Integer getCountFree() { return count_free; }

    public String getStatus() { return status; }

    public ArrayList<User> getJoins() { return joins; }

    public boolean isJoin() { return is_join == 1; }

    /**
     * is_start_time and is_start are separate keys and can differ.
     */
    public boolean isStartTime() { return is_start_time == 1; }

    public boolean isStart() { return is_start == 1; }

    public String getJoinHash() { return join_hash; }

    public String getJoinId() { return join_id; }
}
