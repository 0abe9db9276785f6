/*
 * Callback pair for one request: onSuccess receives the response body, and onFail receives an
 * error message.
 */
package ru.fentador.interfaces;

import java.util.EventListener;

public interface RequestListener extends EventListener {
    void onSuccess(String result);
    void onFail(String text);
}
