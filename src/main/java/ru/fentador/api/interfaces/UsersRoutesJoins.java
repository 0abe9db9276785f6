/*
 * Retrofit interface that posts form-encoded requests to cancel or confirm a join. Both calls send
 * the same five fields and reply with a Response wrapping Empty.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;

public interface UsersRoutesJoins {
    /**
     * id and hash name the parent object, and join_id and join_hash name the join itself; token
     * goes with each call.
     */
    @FormUrlEncoded
    @POST("/v1/users_routes_joins/cancel")
    void cancel(@Field("id") String id, @Field("hash") String hash, @Field("join_id") String join_id, @Field("join_hash") String join_hash, @Field("token") String token, CallbackResponse<Response<Empty>> cb);

    @FormUrlEncoded
    @POST("/v1/users_routes_joins/confirm")
    void confirm(@Field("id") String id, @Field("hash") String hash, @Field("join_id") String join_id, @Field("join_hash") String join_hash, @Field("token") String token, CallbackResponse<Response<Empty>> cb);
}
