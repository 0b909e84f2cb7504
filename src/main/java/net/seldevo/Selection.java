/*
 * Keeps the list it is given without copying it, so later changes to that list show through.
 */
package net.seldevo;

import http.Route;

import java.util.List;

/**
 * One batch of routes handed out by RouteSelector.next, to be tried in order.
 */
public final class Selection {
    public final List<Route> routes;

    public Selection(List<Route> routes) {
        this.routes = routes;
    }
}
