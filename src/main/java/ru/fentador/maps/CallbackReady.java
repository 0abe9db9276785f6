/*
 * Notified when a map back end has its map and can take calls.
 */
package ru.fentador.maps;

public interface CallbackReady {
    void ready();
}
