/*
 * Plain holder that pairs a city's display name with its code.
 */
package ru.fentador.lib;

public class City {
    public String name;
    public String code;
}
