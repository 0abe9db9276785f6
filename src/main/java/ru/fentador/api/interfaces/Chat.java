/*
 * Declares two asynchronous form POSTs on the chat paths, one reading messages and one sending a
 * message. Both carry the same city and type fields plus the token.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Chat.GetAll;
import ru.fentador.api.json.Empty;

public interface Chat {

    @FormUrlEncoded
    @POST("/v1/chat/getAll")
    void getAll(@Field("city") String city,@Field("type") String type,@Field("token") String token, CallbackResponse<Response<GetAll>> callback);

    /**
     * parent comes before message here. All five field arguments are Strings, so a swapped pair
     * still compiles and sends the wrong fields.
     */
    @FormUrlEncoded
    @POST("/v1/chat/send")
    void send(@Field("parent") String parent, @Field("message") String message, @Field("city") String city,@Field("type") String type, @Field("token") String token, CallbackResponse<Response<Empty>> callback);
}
