package ru.fentador.api;

public class Api  {
    public static String getBaseUrl(){
        return "http://api.rides.example:855/";
    }
}
