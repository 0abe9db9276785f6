/*
 * Declares two form POSTs for events: one fetches them for a lat and lng position, the other posts
 * a last_id with the token.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Empty;

public interface Events {

    /**
     * The reply type is written fully qualified because this interface is itself named Events, and
     * that name would shadow an imported class.
     */
    @FormUrlEncoded
    @POST("/v1/events/getAll")
    void getAll(@Field("lat") String lat, @Field("lng") String lng, @Field("token") String token,  CallbackResponse<Response<ru.fentador.api.json.Events.Events>> callback);

    @FormUrlEncoded
    @POST("/v1/events/setRead")
    void setRead(@Field("last_id") String last_id, @Field("token") String token,  CallbackResponse<Response<Empty>> callback);
}
