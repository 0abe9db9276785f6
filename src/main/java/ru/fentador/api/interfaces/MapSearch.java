/*
 * Declares a geocode form POST. Its callback is a plain Retrofit Callback of Result rather than
 * the CallbackResponse wrapper that the /v1 interfaces use.
 */
package ru.fentador.api.interfaces;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.json.YandexMap.Result;

public interface MapSearch {

    @FormUrlEncoded
    @POST("/1.x/")
    void geocode(@Field("geocode") String geocode,@Field("kind") String kind,@Field("format") String format, @Field("results") String results,Callback<Result> callback);

}
