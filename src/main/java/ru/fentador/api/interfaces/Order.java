/*
 * Declares the client-side order calls: creating, pricing, fetching, searching, saving, cancelling
 * and paying. Each is an asynchronous form POST that carries the token, and the JSON reply is
 * parsed into the type named in the callback's Response. Two methods share /v1/order/getOrder but
 * parse its reply into different types.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Order.GetPrice;
import ru.fentador.api.json.Order.OrderCar;
import ru.fentador.api.json.Result;

public interface Order {

    @FormUrlEncoded
    @POST("/v1/order/payment/account")
    void paymentAccount(@Field("token") String token, CallbackResponse<Response<Result>> callback);

    /**
     * Same path and fields as getOrder below, and only the target type differs. The server reply
     * must therefore fit OrderCar here and Order there.
     */
    @FormUrlEncoded
    @POST("/v1/order/getOrder")
    void getOrderCar(@Field("order_id") String order_id, @Field("token") String token, CallbackResponse<Response<OrderCar>> callback);

    @FormUrlEncoded
    @POST("/v1/order/getOrder")
    void getOrder(@Field("order_id") String order_id, @Field("token") String token, CallbackResponse<Response<ru.fentador.api.json.Order.Order>> callback);

    /**
     * No order id is sent; the request carries only the token.
     */
    @FormUrlEncoded
    @POST("/v1/order/getSearchCar")
    void getSearchCar(@Field("token") String token, CallbackResponse<Response<ru.fentador.api.json.Order.Client.Order>> callback);

    @FormUrlEncoded
    @POST("/v1/order/cancel")
    void cancel(@Field("token") String token, CallbackResponse<Response<Empty>> callback);

    /**
     * price sends promo_code, while create below sends promo_code_id, so the two calls do not
     * share that field name even though the rest of their leading route fields match.
     */
    @FormUrlEncoded
    @POST("/v1/order/getPrice")
    void price(@Field("from_city_id") String from_city_id, @Field("to_city_id") String to_city_id, @Field("address_from") String address_from, @Field("address_to") String address_to, @Field("promo_code") String promo_code, @Field("token") String token, CallbackResponse<Response<GetPrice>> callback);

    @FormUrlEncoded
    @POST("/v1/order/save")
    void save(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    /**
     * Thirteen String fields, including time, days, is_search_taxi, cost_client and comment. The
     * compiler cannot catch a wrong argument order.
     */
    @FormUrlEncoded
    @POST("/v1/order/create")
    void create(@Field("from_city_id") String from_city_id, @Field("to_city_id") String to_city_id, @Field("address_from") String address_from, @Field("address_to") String address_to, @Field("promo_code_id") String promo_code_id, @Field("passengers") String passengers, @Field("wishes") String wishes, @Field("time") String time, @Field("days") String days, @Field("is_search_taxi") String is_search_taxi, @Field("cost_client") String cost_client, @Field("comment") String comment, @Field("token") String token, CallbackResponse<Response<ru.fentador.api.json.Order.Order>> callback);

}
