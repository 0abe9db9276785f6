/*
 * Envelope for every API reply: a status code, an optional error_code and message, and the typed
 * payload in data.
 */
package ru.fentador.api;

public class Response<T> {

    public static int STATUS_OK = 200;

    public static int STATUS_NO_VALID = 421;

    public int status;

    public String error_code;

    public String message;

    public T data;

    public Response(int status, String message,String error_code, T data) {
        this.status = status;
        this.message = message;
        this.error_code = error_code;
        this.data = data;
    }

    public T getData() {
        return data;
    }


    public int getStatus() {
        return status;
    }

    /**
     * Compares against STATUS_OK at call time, so a status of 421 or any other value except 200
     * makes the reply invalid.
     */
    public boolean isValid() {
        return status == STATUS_OK;
    }
}
