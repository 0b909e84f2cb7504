/*
 * What the server stand-ins share (built with the tests): an HTTP or HTTPS server on loopback, on
 * a port the system picks, serving one path with the stand-in's own handler.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public abstract class LoopbackServer {
    protected HttpServer server;

    /** Binds server (an unbound HttpServer or HttpsServer) to a free loopback port and serves path. */
    protected void serve(HttpServer server, String path, HttpHandler handler) throws IOException {
        server.bind(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        this.server = server;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Answers the exchange with status and body, of the given content type. */
    protected static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** "http://127.0.0.1:<port>" (https for an HttpsServer), without a final '/'. */
    public String origin() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + port();
    }
}
