/*
 * Part of the replacement backend (see Backend): the regular route endpoints (/v1/users_routes/*, /v1/users_routes_joins/*, /v1/users_routes_suggestions/*, /v1/routes/*).
 */
package ru.fentador.stub;

public class Routes {

    private final Backend backend;

    public Routes(Backend backend) {
        this.backend = backend;
    }
}
