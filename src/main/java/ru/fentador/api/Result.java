/*
 * Receives the parsed reply: success for status 200, error for any other status or for an
 * exception while it is handled.
 */
package ru.fentador.api;

public interface Result<T> {
    void success(T t);

    void error(T t);
}
