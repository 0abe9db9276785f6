/*
 * Retrofit interface with four form-encoded POSTs on suggestions: take and cancel, plus client
 * variants under a client path. Every call sends id, hash and token.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;
import ru.fentador.api.json.UsersRoutesSuggestions.TakeClient;

public interface UsersRoutesSuggestions {
    /**
     * cost and passengers travel as strings, so callers format the numbers before the call.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes_suggestions/take")
    void take(@Field("id") String id, @Field("hash") String hash, @Field("cost") String cost, @Field("passengers") String passengers, @Field("token") String token, CallbackResponse<Response<Empty>> cb);

    @FormUrlEncoded
    @POST("/v1/users_routes_suggestions/cancel")
    void cancel(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Empty>> cb);

    /**
     * Only this call returns a body, a TakeClient payload; the other three reply with Empty.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes_suggestions/client/take")
    void takeClient(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<TakeClient>> cb);

    @FormUrlEncoded
    @POST("/v1/users_routes_suggestions/client/cancel")
    void cancelClient(@Field("id") String id, @Field("hash") String hash, @Field("token") String token, CallbackResponse<Response<Empty>> cb);
}
