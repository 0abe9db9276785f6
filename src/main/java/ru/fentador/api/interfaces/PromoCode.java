/*
 * Declares one form POST that checks a promo code. token is the first argument and promo_code the
 * second, and the reply is parsed into GetCode.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.PromoCodes.GetCode;

public interface PromoCode {

    @FormUrlEncoded
    @POST("/v1/promo_codes/getCode")
    void getCode(@Field("token") String token, @Field("promo_code") String promo_code, CallbackResponse<Response<GetCode>> callback);

}
