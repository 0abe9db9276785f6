/*
 * Declares one operation that implementations use to turn on strict mode.
 */
package ru.fentador.utils.base;

public interface IStrictMode {
    void enableStrictMode();
}
