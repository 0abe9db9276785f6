/*
 * Declares one form POST that sends an action and a message with the token and gives back an Empty
 * response through the callback.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;

public interface Logs {

    @FormUrlEncoded
    @POST("/v1/logs/add")
    void add(@Field("action") String action, @Field("message") String message, @Field("token") String token,  CallbackResponse<Response<Empty>> callback);
}
