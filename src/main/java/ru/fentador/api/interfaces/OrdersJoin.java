/*
 * Declares four form POSTs on a join: info, take, cancel and status. Each identifies the join by
 * the same id, hash and token triple, and they differ only in path and in the reply type parsed
 * from the response.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.OrdersJoin.Info;
import ru.fentador.api.json.OrdersJoin.Status;
import ru.fentador.api.json.Result;

public interface OrdersJoin {

    @FormUrlEncoded
    @POST("/v1/orders_join/info")
    void info(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Info>> callback);

    /**
     * take and cancel both return the generic Result, while info and status each have their own
     * reply type.
     */
    @FormUrlEncoded
    @POST("/v1/orders_join/take")
    void take(@Field("id") String id,@Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Result>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_join/cancel")
    void cancel(@Field("id") String id,@Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Result>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_join/status")
    void status(@Field("id") String id,@Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Status>> callback);

}
