/*
 * Declares the two login form POSTs. sms sends only the phone, and auth sends a token with a code.
 * Both parse into the json Login type, which is written fully qualified because this interface
 * shares its name.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;

public interface Login {

    @FormUrlEncoded
    @POST("/v1/login")
    void sms(@Field("phone") String phone, CallbackResponse<Response<ru.fentador.api.json.Login>> callback);

    @FormUrlEncoded
    @POST("/v1/login/auth")
    void auth(@Field("token") String token, @Field("code") String code, CallbackResponse<Response<ru.fentador.api.json.Login>> callback);

}
