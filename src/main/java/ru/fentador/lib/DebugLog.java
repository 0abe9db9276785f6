/*
 * Both hooks have empty bodies, so calls to them have no effect.
 */
package ru.fentador.lib;

public class DebugLog {

    public static void i(String category, String message) {
    }

    public static void acrHandleException(Exception ex) {
    }

}
