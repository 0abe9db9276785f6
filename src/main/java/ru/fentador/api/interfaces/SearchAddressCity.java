/*
 * Declares an address lookup as a GET that keeps a fixed query string in its path. Retrofit
 * appends query and city to it as extra parameters.
 */
package ru.fentador.api.interfaces;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

import ru.fentador.api.json.SearchAddress.Result;

public interface SearchAddressCity {

    @GET("/orders3/index.php?r=ClientCabinet/AjaxGate&target=/Services/Public.svc/Addresses&locale=ru&_=14161571505597")
    void address(@Query("query") String query,@Query("city") String city,Callback<Result> callback);

}
