/*
 * Declares the calls that manage a user's routes: listing, adding, editing, deleting, cancelling,
 * confirming and starting them. It also covers searching for joins and adding or cancelling a join
 * between two routes. Every call except getAll and add names a route by id and hash, and the join
 * calls name a second route by join_id and join_hash. All are asynchronous form POSTs that end
 * with the token and a callback.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.Model;
import ru.fentador.api.json.Order.Route;
import ru.fentador.api.json.Order.SearchRoutes;
import ru.fentador.api.json.Routes.Joins;
import ru.fentador.api.json.UsersRoutes.CarsSuggestions;

public interface UsersRoutes {


    /**
     * getAll sends only the token, and its reply type lives in the json Order package.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes/getAll")
    void getAll(@Field("token") String token, CallbackResponse<Response<ru.fentador.api.json.Order.Routes>> callback);

    /**
     * searchJoins and carsSuggestions send the same id, hash and token but parse different reply
     * types.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes/searchJoins")
    void searchJoins(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<SearchRoutes>> callback);

    @FormUrlEncoded
    @POST("/v1/users_routes/carsSuggestions")
    void carsSuggestions(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<CarsSuggestions>> callback);

    @FormUrlEncoded
    @POST("/v1/users_routes/delete")
    void delete(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    /**
     * edit puts id and hash in front of the same route fields that add takes, and add has type
     * instead. All ten or eleven arguments are Strings, so a shifted argument still compiles.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes/edit")
    void edit(@Field("id") String id, @Field("hash") String hash,@Field("from_city_id") String from_city_id, @Field("to_city_id") String to_city_id, @Field("address_from") String address_from, @Field("address_to") String address_to, @Field("passengers") String passengers, @Field("start_time") String start_time, @Field("cost") String cost, @Field("days") String days, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/users_routes/cancel")
    void cancel(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/users_routes/info")
    void info(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Route>> callback);

    @FormUrlEncoded
    @POST("/v1/users_routes/joins")
    void joins(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Joins>> callback);

    @FormUrlEncoded
    @POST("/v1/users_routes/add")
        void add(@Field("type") String type,@Field("from_city_id") String from_city_id, @Field("to_city_id") String to_city_id, @Field("address_from") String address_from, @Field("address_to") String address_to, @Field("passengers") String passengers, @Field("start_time") String start_time, @Field("cost") String cost, @Field("days") String days, @Field("token") String token, CallbackResponse<Response<Model>> callback);

    /**
     * join_id and join_hash name the other route. join and cancelJoin below share these exact four
     * identifiers.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes/join")
    void join(@Field("id") String id, @Field("hash") String hash, @Field("join_id") String join_id, @Field("join_hash") String join_hash, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    /**
     * This path differs from cancel above only by its /join suffix, and cancel takes no join
     * fields.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes/cancel/join")
    void cancelJoin(@Field("id") String id, @Field("hash") String hash, @Field("join_id") String join_id, @Field("join_hash") String join_hash, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    @FormUrlEncoded
    @POST("/v1/users_routes/confirm")
    void confirm(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Empty>> callback);

    /**
     * start and add are the only calls here whose reply is Model rather than Empty or another
     * named type.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes/start")
    void start(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Model>> callback);

}
