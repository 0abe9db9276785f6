/*
 * Adapts Retrofit callbacks to the app's Result interface. A response with status OK goes to
 * result.success. Anything else goes to result.error, after the optional Activity has redirected
 * and shown the server's message. Transport failures only affect the Activity. setResult must be
 * called before a response arrives; setContext is optional, since every use of the Activity is
 * null-checked.
 */
package ru.fentador.api;

import retrofit.Callback;
import retrofit.RetrofitError;

import ru.fentador.R;
import ru.fentador.lib.Activity;

public  class CallbackResponse<T> implements Callback<T> {

    private Result<T> result;

    private Activity activity;

    @Override
    public void success(T t, retrofit.client.Response response) {

        // Every body handled here is treated as a Response, since status, error_code and message
        // are read from it.
        Response r = (Response)t;

        try {
            if (r.isValid()) {
                result.success(t);
            } else {
                if (activity != null) {
                    if (r.error_code != null) {
                        // The error_code chooses a screen: "location" or "city" open the city
                        // screen, "profile" the profile screen, and "car_map" the car map. Any
                        // other code only shows the message.
                        if ((r.error_code.equals("location")) || (r.error_code.equals("city"))) {
                            activity.startActivityCity();
                        }
                        if (r.error_code.equals("profile")) {
                            activity.startActivityProfile();
                        }
                        if (r.error_code.equals("car_map")) {
                            activity.startActivityCarMap();
                        }

                    }
                    activity.hideProgressDialog("api success");
                    activity.displayErrorMessage(r.message);
                }
                result.error(t);
            }
        } catch (Exception e) {
            // Any exception inside the try lands here, including one thrown by result.success, so
            // the same response can reach result.error after success was called.
            if (activity != null) {
                activity.hideProgressDialog("api success");
                activity.displayErrorMessage(activity.getString(R.string.error_request));
            }
            result.error(t);
        }
    }

    @Override
    public void failure(RetrofitError error) {

        // result is not notified on a Retrofit failure; only the progress dialog and the message
        // change.
        if (activity != null) {
            activity.hideProgressDialog("api failure");

            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                // Messages appear only while the Activity is visible, but the progress dialog is
                // hidden in every case.
                if (activity.isVisible)
                    activity.displayErrorMessage(activity.getString(R.string.message_no_connected));
            } else {
                if (activity.isVisible) {
                    error.printStackTrace();
                    activity.displayErrorMessage(error.getMessage());
                }
            }
        }
    }

    public void setResult(Result<T> result) {
        this.result = result;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }
}
