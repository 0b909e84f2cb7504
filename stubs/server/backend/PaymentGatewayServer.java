/*
 * Stand-in for the payment gateway (the payment SDK's wizard/v1 service), which cannot be had here.
 * On loopback over HTTPS (the SDK opens HttpsURLConnection), with a certificate made by the JDK's
 * keytool for 127.0.0.1 that sslContext() trusts. The app's licence key is a placeholder and the
 * licence check stays in force: every request is refused with 401 and a message, so a run ends at
 * that refusal. Built with the tests; started by them.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PaymentGatewayServer extends LoopbackServer {
    public static final String REFUSAL = "Licenza non valida";
    /** The paths asked, in order. */
    public final List<String> requests = new ArrayList<>();
    private SSLContext ssl;

    public PaymentGatewayServer start() throws Exception {
        char[] pass = "changeit".toCharArray();
        File store = File.createTempFile("gateway", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "gateway", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(https, "/", this::handle);
        return this;
    }

    /** A client context that trusts this stand-in's certificate. */
    public SSLContext sslContext() {
        return ssl;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestURI().getPath());
        ex.getRequestBody().readAllBytes();
        String key = ex.getRequestHeaders().getFirst("x-license-key");
        byte[] bytes = ("{\"code\":401,\"message\":\"" + REFUSAL + (key == null ? "" : ": " + key) + "\"}")
                .getBytes(StandardCharsets.UTF_8);
        send(ex, 401, "application/json; charset=utf-8", bytes);
    }
}
