/*
 * Part of the replacement backend (see Backend): the account, city, user, settings, reviews, billing, promo code, event, chat and log endpoints.
 */
package ru.fentador.stub;

public class Accounts {

    private final Backend backend;

    public Accounts(Backend backend) {
        this.backend = backend;
    }
}
