/*
 * Declares user-level form POSTs: reading and adding reviews, setting the city and position,
 * fetching car info, looking up a phone, and joining a referral. Each call sends the token last,
 * just before the callback.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Result;
import ru.fentador.api.json.User.CarInfo;
import ru.fentador.api.json.User.Reviews;

public interface User {

    /**
     * hash comes before id here, while addReviews below takes order_hash and then order_id.
     */
    @FormUrlEncoded
    @POST("/v1/users_reviews/user")
    void reviews(@Field("hash") String hash, @Field("id") String id, @Field("token") String token, CallbackResponse<Response<Reviews>> callback);

    /**
     * rating is sent as a String, and no range is checked on this side.
     */
    @FormUrlEncoded
    @POST("/v1/users_reviews/add")
    void addReviews(@Field("order_hash") String order_hash, @Field("order_id") String order_id, @Field("text") String text, @Field("rating") String rating, @Field("token") String token,  CallbackResponse<Response<Result>> callback);

    @FormUrlEncoded
    @POST("/v1/user/setCity")
    void setCity(@Field("city_id") String city_id, @Field("token") String token,  CallbackResponse<Response<Empty>> callback);

    /**
     * lat comes before lng here, the reverse of OrdersCars.getQuery.
     */
    @FormUrlEncoded
    @POST("/v1/user/pos")
    void pos(@Field("lat") String lat, @Field("lng") String lng, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/user/carInfo")
    void carInfo(@Field("token") String token, CallbackResponse<Response<CarInfo>> callback);

    @FormUrlEncoded
    @POST("/v1/user/getPhone")
    void getPhone(@Field("user_id") String user_id,@Field("phone_hash") String phone_hash,@Field("token") String token, CallbackResponse<Response<Result>> callback);

    @FormUrlEncoded
    @POST("/v1/user/joinReferral")
    void joinReferral(@Field("phone") String phone,@Field("token") String token, CallbackResponse<Response<Empty>> callback);


}
