/*
 * Gson type for replies whose payload has no fields.
 */
package ru.fentador.api.json;

public class Empty {
}
