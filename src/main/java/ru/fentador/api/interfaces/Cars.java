/*
 * Declares a single asynchronous form POST that sends only the token and hands the parsed Response
 * of Map to the callback.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Cars.Map;

public interface Cars {
    @FormUrlEncoded
    @POST("/v1/cars/map")
    void map(@Field("token") String token, CallbackResponse<Response<Map>> callback);
}
