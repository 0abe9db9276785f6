/*
 * Gson model holding only a promo code's discount, kept as the string received.
 */
package ru.fentador.api.json.PromoCodes;

import com.google.gson.annotations.SerializedName;

public class GetCode {

    public GetCode() {
    }
    @SerializedName("discount")
    private String discount;

    public String getDiscount() {
        return discount;
    }
}
