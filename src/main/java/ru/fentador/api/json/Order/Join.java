/*
 * Describes one join in an order, filled by Gson from the JSON keys named in the annotations. A
 * join carries two users, the car user and the client. Each side has its own left and right price
 * strings, and there are overall price bounds, cost strings, a car status and a nested OrderCore.
 * The integer confirmation flags are exposed as booleans. The setters let code build or change a
 * join after parsing. typeUser is a plain public field that has no annotation.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.User.User;

/**
 * Класс соответствующий моделе Join
 */
public class Join {
    /**
     * Gson sets these private fields by reflection, so each field's type must fit the JSON value
     * under its key or parsing fails.
     */
    @SerializedName("id")
	private String id;
    @SerializedName("car_user")
    private User car_user;
    @SerializedName("hash")
    private String hash;
    @SerializedName("cost_client")
    private String cost_client;
    @SerializedName("cost_car")
    private String cost_car;
    @SerializedName("car_price_left")
    private String car_price_left;
    @SerializedName("car_price_right")
    private String car_price_right;
    /**
     * to_lng is a primitive double, so a response without to_lng reads back as 0.0, not null.
     */
    @SerializedName("to_lng")
    private double to_lng;
    @SerializedName("client")
    private User client;
    @SerializedName("client_price_left")
    private String client_price_left;
    @SerializedName("client_price_right")
    private String client_price_right;
    @SerializedName("info")
    private String info;
    /**
     * Integer flag, not a boolean, because the JSON holds a number; it defaults to 0 when the key
     * is absent.
     */
    @SerializedName("is_confirm_car")
    private int is_confirm_car;
    @SerializedName("is_confirm_client")
    private int is_confirm_client;
    @SerializedName("price_left")
    private String price_left;
    @SerializedName("price_right")
    private String price_right;
    @SerializedName("car_status")
    private int car_status;

	/**
	 * The nested order core; Order.getJoinOrder matches a join to an order by this object's order
	 * id.
	 */
	@SerializedName("order")
	private OrderCore order;
	
	/**
	 * The no-arg constructor lets callers create an empty join and fill it through the setters.
	 */
	public Join() {}

	public User getCarUser() {
		return car_user;
	}
	
	public String getId() {
		return id;
	}

	public String getHash() {
		return hash;
	}

	public String getCostClient() { return cost_client; }

	public String getCostCar() {
		return cost_car;
	}

	public String getCarPriceLeft() {
		return car_price_left;
	}

	public String getCarPriceRight() {
		return car_price_right;
	}

	public double getToLng() {
		return to_lng;
	}

	/**
	 * Returns the client field, which setClient writes; the name differs from the field but the
	 * value is the same.
	 */
	public User getClientUser() {
		return client;
	}

	public String getClientPriceLeft() {
		return client_price_left;
	}

	public String getClientPriceRight() {
		return client_price_right;
	}

    public String getInfo() {
        return info;
    }

    /**
     * True only when the stored value is exactly 1: 1 gives true, while 0, an absent key or 2
     * gives false.
     */
    public boolean isConfirmCar() {
		return is_confirm_car == 1;
    }

    /**
     * Same rule as isConfirmCar: only the value 1 counts as confirmed.
     */
    public boolean isConfirmClient() {
		return is_confirm_client == 1;
    }

    public OrderCore getOrder() {
        return order;
    }

    public String getPriceRight() {
        return price_right;
    }

    public String getPriceLeft() {
        return price_left;
    }

    public int getCarStatus() {
        return car_status;
    }
    
    // дополнительная переменная присваемая позже
    public int typeUser;

    /**
     * The setters write the same fields Gson fills, so a getter returns whatever was stored last,
     * whether parsed or set.
     */
    public void setCarUser(User car_user) {
        this.car_user = car_user;
    }

    public void setTypeUser(int typeUser) {
        this.typeUser = typeUser;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setCostClient(String cost_client) {
        this.cost_client = cost_client;
    }

    public void setCarStatus(int car_status) {
        this.car_status = car_status;
    }

    public void setCostCar(String cost_car) {
        this.cost_car = cost_car;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPriceLeft(String price_left) {
        this.price_left = price_left;
    }

    public void setPriceRight(String price_right) {
        this.price_right = price_right;
    }

    public void setClientPriceLeft(String client_price_left) {
        this.client_price_left = client_price_left;
    }

    public void setClientPriceRight(String client_price_right) {
        this.client_price_right = client_price_right;
    }

    public void setCarPriceLeft(String car_price_left) {
        this.car_price_left = car_price_left;
    }

    public void setCarPriceRight(String car_price_right) {
        this.car_price_right = car_price_right;
    }

    public void setOrder(OrderCore order) {
        this.order = order;
    }

    /**
     * Pass 1 to mark the car side as confirmed, because isConfirmCar tests for exactly 1.
     */
    public void setIsConfirmCar(int is_confirm_car) {
        this.is_confirm_car = is_confirm_car;
    }

    /**
     * Pass 1 to mark the client side as confirmed; any other value reads as false.
     */
    public void setIsConfirmClient(int is_confirm_client) {
        this.is_confirm_client = is_confirm_client;
    }

    public void setToLng(double to_lng) {
        this.to_lng = to_lng;
    }

    public void setClient(User client) {
        this.client = client;
    }
}
