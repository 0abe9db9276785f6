/*
 * Returns the API base URL from the system property ru.fentador.api, or a built-in default.
 */
package ru.fentador.api;

public class Api  {
    public static String getBaseUrl(){
        return System.getProperty("ru.fentador.api", "http://api.rides.example:855/");
    }
}
