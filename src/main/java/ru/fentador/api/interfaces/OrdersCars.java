/*
 * Declares the driver-side order calls: polling for an order near a position, taking it, marking
 * arrival and start, taking payment, cancelling or completing it, editing its cost, and joining or
 * leaving a car queue. getQuery, the queue calls and the event calls send position, filter or
 * token fields. Every other call names the order by hash plus the token. All are asynchronous form
 * POSTs whose reply is parsed into the type given in the callback's Response.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.Payment;
import ru.fentador.api.json.OrdersCars.GetEventOrder;
import ru.fentador.api.json.OrdersCars.GetOrder;
import ru.fentador.api.json.Result;

public interface OrdersCars {

    /**
     * lng is declared before lat, so callers must pass longitude first.
     */
    @FormUrlEncoded
    @POST("/v1/orders_cars/getOrder")
    void getQuery(@Field("lng") String lng, @Field("lat") String lat, @Field("token") String token,  CallbackResponse<Response<GetOrder>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/take")
    void take(@Field("hash") String hash, @Field("token") String token,  CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/arrived")
    void arrived(@Field("hash") String hash, @Field("token") String token,  CallbackResponse<Response<Result>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/start")
    void start(@Field("hash") String hash, @Field("token") String token,  CallbackResponse<Response<Result>> callback);

    /**
     * Both cash and code payment return Payment, whereas paymentAccount returns the generic
     * Result.
     */
    @FormUrlEncoded
    @POST("/v1/orders_cars/payment/cash")
    void paymentCash(@Field("hash") String hash, @Field("token") String token,  CallbackResponse<Response<Payment>> callback);

    /**
     * code is the third argument here and comes after token. In the other methods the token sits
     * last before the callback.
     */
    @FormUrlEncoded
    @POST("/v1/orders_cars/payment/account/code")
    void paymentAccountCode(@Field("hash") String hash, @Field("token") String token, @Field("code") String code,  CallbackResponse<Response<Payment>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/payment/account")
    void paymentAccount(@Field("hash") String hash, @Field("token") String token,  CallbackResponse<Response<Result>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/cancel")
    void cancel(@Field("hash") String hash, @Field("token") String token,  CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/complete")
    void complete(@Field("hash") String hash, @Field("token") String token,  CallbackResponse<Response<Result>> callback);

    /**
     * cost comes first and hash second. Both are Strings, so swapping them compiles but sends each
     * value under the wrong field name.
     */
    @FormUrlEncoded
    @POST("/v1/orders_cars/editCost")
    void editCost(
            @Field("cost") String cost,  @Field("hash") String hash, @Field("token") String token,
            CallbackResponse<Response<Empty>> callback);


    /**
     * Eleven String fields come before the token, and their order must match the declaration
     * exactly. In Retrofit 1 form encoding, passing null for a field drops that pair from the
     * body.
     */
    @FormUrlEncoded
    @POST("/v1/orders_cars/registerQueueCars")
    void registerQueueCars(
            @Field("from_city_id") String from_city_id,
            @Field("to_city_id") String to_city_id,
            @Field("lng") String lng,
            @Field("lat") String lat,
            @Field("to_lng") String to_lng,
            @Field("to_lat") String to_lat,
            @Field("cost") String cost,
            @Field("passengers") String passengers,
            @Field("is_auto_take") String is_auto_take,
            @Field("min_cost") String min_cost,
            @Field("max_dis") String max_dis,
            @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/registerQueueCars/cancel")
    void registerQueueCarsCancel(@Field("token") String token,  CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/event/order/delete")
    void eventOrderDelete(@Field("token") String token,  CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/orders_cars/event/order/get")
    void eventOrderGet(@Field("token") String token,  CallbackResponse<Response<GetEventOrder>> callback);

    /**
     * time_from and time_to are sent as raw Strings, and no format is enforced on this side.
     */
    @FormUrlEncoded
    @POST("/v1/orders_cars/event/order")
    void eventOrder(
            @Field("city") String city,
            @Field("time_from") String time_from,
            @Field("time_to") String time_to,
            @Field("token") String token,
            CallbackResponse<Response<Empty>> callback);

}
