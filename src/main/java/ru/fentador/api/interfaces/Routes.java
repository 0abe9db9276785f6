/*
 * Declares three form POSTs on routes: joining one by id and hash with a passenger count, and
 * listing routes for cars or for passengers.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Routes.All;

public interface Routes {

    @FormUrlEncoded
    @POST("/v1/routes/join")
    void join(@Field("id") String id, @Field("hash") String hash, @Field("passengers") String passengers, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    /**
     * cars and passengers send identical fields and share the All reply type; only the path
     * differs.
     */
    @FormUrlEncoded
    @POST("/v1/routes/cars")
    void cars(@Field("type") String type, @Field("token") String token, CallbackResponse<Response<All>> callback);

    @FormUrlEncoded
    @POST("/v1/routes/passengers")
    void passengers(@Field("type") String type, @Field("token") String token, CallbackResponse<Response<All>> callback);
}
