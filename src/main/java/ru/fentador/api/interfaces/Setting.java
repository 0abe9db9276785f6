/*
 * Declares the user settings calls: reading them, saving name and car fields, and uploading an
 * avatar image.
 */
package ru.fentador.api.interfaces;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.User.GetSetting;
import ru.fentador.api.json.User.GetSettingCar;
import ru.fentador.api.json.User.SettingAvatar;

public interface Setting {

    @FormUrlEncoded
    @POST("/v1/user/getSetting")
    void getSetting(@Field("token") String token, CallbackResponse<Response<GetSetting>> callback);

    /**
     * setSetting answers with GetSettingCar, not with the GetSetting type that getSetting reads
     * above.
     */
    @FormUrlEncoded
    @POST("/v1/user/setSetting")
    void setSetting(@Field("last_name") String last_name, @Field("user_name") String user_name, @Field("car_number") String car_number, @Field("car_model") String car_model, @Field("token") String token, CallbackResponse<Response<GetSettingCar>> callback);

    @Multipart
    @POST("/v1/user/setAvatar")
    void avatar(@Part("photo") TypedFile file, @Part("token") TypedString token, CallbackResponse<Response<SettingAvatar>> callback);
}
