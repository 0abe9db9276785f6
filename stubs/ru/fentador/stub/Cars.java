/*
 * Part of the replacement backend (see Backend): the driver-side endpoints (/v1/orders_cars/*, /v1/cars/map, /v1/user/carInfo) working on the orders kept by Orders.
 */
package ru.fentador.stub;

public class Cars {

    private final Backend backend;

    public Cars(Backend backend) {
        this.backend = backend;
    }
}
