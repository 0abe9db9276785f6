/*
 * Holds the two price strings, price and price_join, that Gson reads from an order price
 * calculation response.
 */
package ru.fentador.api.json.Order;

import com.google.gson.annotations.SerializedName;

/**
 * Класс соответствующий расчёту стоимости заказа
 */
public class GetPrice {
    @SerializedName("price_join")
    private String price_join;
    @SerializedName("price")
    private String price;

    public String getPriceJoin() {
        return price_join;
    }

    public String getPrice() {
        return price;
    }
}
