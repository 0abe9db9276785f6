/*
 * Part of the replacement backend (see Backend): the passenger order endpoints and shared rides (/v1/order/*, /v1/orders_join/*); it keeps the orders that Cars also works on.
 */
package ru.fentador.stub;

public class Orders {

    private final Backend backend;

    public Orders(Backend backend) {
        this.backend = backend;
    }
}
