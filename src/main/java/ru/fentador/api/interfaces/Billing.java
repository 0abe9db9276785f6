/*
 * Declares one asynchronous Retrofit form POST that sends an amount with the token and delivers a
 * Response wrapping a Url.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Url;

public interface Billing {

    @FormUrlEncoded
    @POST("/v1/billing/getTopUrl")
    void getTopUrl(@Field("amount") String amount, @Field("token") String token, CallbackResponse<Response<Url>> callback);
}
