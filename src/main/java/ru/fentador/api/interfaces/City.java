/*
 * Declares Retrofit calls for listing, searching and locating cities. Each posts form fields that
 * include the token and returns its parsed reply through a callback.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.City.GetAll;
import ru.fentador.api.json.City.ResultCity;

public interface City {

    @FormUrlEncoded
    @POST("/v1/city/getAll")
    void getAll( @Field("token") String token,@Field("lat") String lat,@Field("lng") String lng, CallbackResponse<Response<GetAll>> callback);

    /**
     * Overloads the call above on the same path but without lat and lng, so no coordinates are
     * sent. Retrofit reads each method's annotations on their own, which is what lets two
     * overloads share one path.
     */
    @FormUrlEncoded
    @POST("/v1/city/getAll")
    void getAll( @Field("token") String token, CallbackResponse<Response<GetAll>> callback);

    @FormUrlEncoded
    @POST("/v1/city/search")
    void search(@Field("city") String city, @Field("token") String token, CallbackResponse<Response<ResultCity>> callback);

    @FormUrlEncoded
    @POST("/v1/city/getCity")
    void getCity(@Field("token") String token,@Field("lat") String lat,@Field("lng") String lng, CallbackResponse<Response<ResultCity>> callback);

    /**
     * Same pairing as getAll: this overload leaves the coordinate fields out and posts to the same
     * path as the one above.
     */
    @FormUrlEncoded
    @POST("/v1/city/getCity")
    void getCity(@Field("token") String token, CallbackResponse<Response<ResultCity>> callback);

}
