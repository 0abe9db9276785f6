/*
 * Reads the car status and the core order id that come back once an order has been paid.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

/**
 * Получим данные заказа после его оплаты
 */
public class Payment {
    @SerializedName("car_status")
    private Integer car_status;
    @SerializedName("core_order_id")
    private String core_order_id;

	public Payment() {}
	
    public String getCoreOrderId() {
        return core_order_id;
    }

    /**
     * Unboxes the Integer car_status, so a payment response must include car_status for this call
     * to succeed.
     */
    public int getCarStatus() {
        return car_status;
    }
}
