/*
 * An immutable value used as a set key. Two routes are equal only with the same Address object
 * plus an equal proxy and socket address.
 */
package http;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

/**
 * One way to reach an address: through a proxy to one socket address. Equal routes are the same
 * entry in the failed-route set.
 */
public final class Route {
    public final Address address;
    public final Proxy proxy;
    public final InetSocketAddress socketAddress;

    public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
        this.address = address;
        this.proxy = proxy;
        this.socketAddress = socketAddress;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Route)) {
            return false;
        }
        Route route = (Route) other;
        // Proxy and socket address are compared with equals, so neither may be null in the route
        // passed in.
        return route.address == this.address && route.proxy.equals(this.proxy) && route.socketAddress.equals(this.socketAddress);
    }

    @Override
    public int hashCode() {
        // Hashes the address by identity to match the identity check in equals, so equal routes
        // land in the same hash bucket.
        return Objects.hash(System.identityHashCode(this.address), this.proxy, this.socketAddress);
    }
}
