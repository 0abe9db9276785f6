/*
 * Models an order as Gson reads it: id, hash, cost, the owning user, status numbers, a nested
 * OrderCore and a list of joins. Integer flags are turned into booleans by comparing them with 1.
 * getJoinOrder finds, among this order's joins, the one whose nested order core has a given order
 * id.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.fentador.api.json.User.User;

/**
 * Класс соответствующий моделе Order
 */
public class Order {
    @SerializedName("id")
    private String id;
    @SerializedName("hash")
    private String hash;
    @SerializedName("cost")
    private String cost;
    @SerializedName("user")
    private User user;
    @SerializedName("car_status")
    private Integer car_status;
    /**
     * cost_arrived, car_status and elapsed_time are boxed, so they stay null when the key is
     * missing rather than becoming 0.
     */
    @SerializedName("cost_arrived")
    private Float cost_arrived;
    @SerializedName("elapsed_time")
    private Integer elapsed_time;
    @SerializedName("order_core")
    private OrderCore order_core;
    @SerializedName("joins")
    private ArrayList<Join> joins;
    @SerializedName("distance")
    private String distance;
    /**
     * The int flags default to 0 when absent, so isWork, isJoin and isCarWork then return false.
     */
    @SerializedName("is_work")
    private int is_work;
    @SerializedName("is_join")
    private int is_join;
    @SerializedName("is_car_work")
    private int is_car_work;

    public Order() {}

    public boolean isWork() {
        return is_work == 1;
    }

    public boolean isJoin() {
        return is_join == 1;
    }

    public boolean isCarWork() {
        return is_car_work == 1;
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

    public String getDistance() {
        return distance;
    }

    public Integer getCarStatus() {
        return car_status;
    }

    public ArrayList<Join> getJoins() {
        return joins;
    }
	
	// получим join по отношению к текущему заказу
	public Join getJoinOrder(String orderId) {
        // A linear scan that returns the first join whose order core id equals orderId, or null
        // when joins is null, empty or has no match. For joins whose ids are "5" and "7", a call
        // with "7" returns the second join. Every join in the list needs a non-null order with a
        // non-null order id, because equals is called on that id.
        if(joins != null && joins.size() > 0) {
            for (Join join : joins) {
                if (join.getOrder().getOrderId().equals(orderId)) {
                    return join;
                }
            }
        }
        return null;
	}

    public OrderCore getOrderCore() {
        return order_core;
    }

    public User getUser() {
        return user;
    }

    public Float getCostArrived() {
        return cost_arrived;
    }

    public Integer getElapsedTime() {
        return elapsed_time;
    }
}
