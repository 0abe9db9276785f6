/*
 * Part of the replacement backend (see Backend): the replacement of the outside geocoders (Yandex, Google) and of the address search, answered from the street table in seed.json.
 */
package ru.fentador.stub;

public class Geo {

    private final Backend backend;

    public Geo(Backend backend) {
        this.backend = backend;
    }
}
