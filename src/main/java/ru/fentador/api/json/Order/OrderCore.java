/*
 * The central order record shared by Join and Order. It holds the order's id and hash, the user,
 * the addresses and coordinates, the distance, passengers, cost and left and right prices, wishes,
 * a comment, status numbers, the current join and a newly added join. Gson fills it from the
 * annotated keys. The static STATUS_ constants give names to integer status codes. Flags stored as
 * 0 or 1 are read back as booleans.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.User.User;

/**
 * Класс соответствующий моделе OrderCore
 */
public class OrderCore {
	//status
    public static int STATUS_ACTIVE = 0;
    /**
     * The status codes are plain mutable ints, not an enum, and nothing in this class checks that
     * status holds one of them.
     */
    public static int STATUS_TAKE = 1;
	public static int STATUS_ARRIVED = 4;
    public static int STATUS_DESTINATION = 5;
    public static int STATUS_COMPLETE = 7;
	public static int STATUS_PAY = 8;
	
	/**
	 * STATUS_CANCEL is 2, which falls numerically between STATUS_TAKE (1) and STATUS_ARRIVED (4).
	 * Comparing status numbers with less-than or greater-than therefore does not follow the order
	 * in which the constants are declared.
	 */
	public static int STATUS_CANCEL = 2;

    @SerializedName("order_id")
    private String order_id;
    @SerializedName("order_hash")
    private String order_hash;
    /**
     * lng and lat are primitive doubles and read 0.0 when absent, while the from and to
     * coordinates below are boxed Double and read null.
     */
    @SerializedName("lng")
    private double lng;
    @SerializedName("lat")
    private double lat;
    @SerializedName("user")
	private User user;
    @SerializedName("address_from")
    private String address_from;
    @SerializedName("address_to")
    private String address_to;
    @SerializedName("from_lat")
    private Double from_lat;
    @SerializedName("from_lng")
    private Double from_lng;
    @SerializedName("to_lat")
    private Double to_lat;
    @SerializedName("to_lng")
    private Double to_lng;
    /**
     * Float distance stays null when the key is missing, so callers must check it before unboxing.
     */
    @SerializedName("distance")
    private Float distance;
    @SerializedName("title_time")
    private String title_time;
    @SerializedName("passengers")
    private int passengers;
    @SerializedName("cost")
    private String cost;
    @SerializedName("price_left")
    private String price_left;
    @SerializedName("price_right")
    private String price_right;
    @SerializedName("wishes")
    private String wishes;
    /**
     * car_status is boxed and nullable here, while status is a primitive int that defaults to 0,
     * the same number as STATUS_ACTIVE.
     */
    @SerializedName("car_status")
    private Integer car_status;
    @SerializedName("status")
    private int status;
    /**
     * join and new_join are separate nested joins under different keys, and either can be null.
     */
    @SerializedName("join")
    private Join join;
    @SerializedName("new_join")
    private Join new_join;
    @SerializedName("is_join")
    private int is_join;
    /**
     * count_car arrives as a string here, but Route holds the same key as an int.
     */
    @SerializedName("count_car")
    private String count_car;
    @SerializedName("is_route")
    private int is_route;
    @SerializedName("comment")
    private String comment;

    public OrderCore() {

    }

    public String getCountCar() {
        return count_car;
    }

    public Float getDistance() {
        return distance;
    }

    public User getUser() {
        return user;
    }

    /**
     * Only the value 1 counts, so an absent key, which gives 0, reads as false.
     */
    public boolean isJoin() {
        return is_join == 1;
    }

    public int getStatus() {
        return status;
    }

    public Double getFromLat() {
        return from_lat;
    }

    public Double getFromLng() {
        return from_lng;
    }

    public Double getToLat() {
        return to_lat;
    }

    public Double getToLng() {
        return to_lng;
    }

    public String getTitleTime() {
        return title_time;
    }

    public String getAddressFrom() {
        return address_from;
    }

    public String getAddressTo() {
        return address_to;
    }

    public int getPassengers() {
        return passengers;
    }

    public String getPriceLeft() {
        return price_left;
    }

    public String getPriceRight() {
        return price_right;
    }

    public String getWishes() {
        return wishes;
    }

    public String getComment() {
        return comment;
    }

    public String getOrderId() {
        return order_id;
    }

    public String getOrderHash() {
        return order_hash;
    }

    public double getLng() {
        return lng;
    }

    public double getLat() {
        return lat;
    }

    public Join getJoin() {
        return join;
    }

    public Join getNewJoin() {
        return new_join;
    }

    public String getCost() {
        return cost;
    }

    public Integer getCarStatus() {
        return car_status;
    }

    public boolean isRoute() {
        return is_route == 1;
    }
}
