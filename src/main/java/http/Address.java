/*
 * An immutable pair of host-and-port and resolver name. Route compares addresses by identity, so
 * two Address objects with equal fields count as different.
 */
package http;

/**
 * The target of a connection: host and port in url, and the name of the resolver that looks the
 * host up (only shown in error messages).
 */
public final class Address {
    public final Url url;
    public final String dns;

    public Address(String host, int port, String dns) {
        this.url = new Url(host, port);
        this.dns = dns;
    }

    public static final class Url {
        public final String host;
        public final int port;

        public Url(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }
}
