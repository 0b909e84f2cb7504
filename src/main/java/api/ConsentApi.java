/*
 * Fetches a URL's body as a UTF-8 string with a blocking GET, so it must run off the main thread.
 * Any status other than 200, even another 2xx, and any IOException become a FetchException. The
 * connection is disconnected on every path.
 */
package api;

import errors.FetchException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the consent purposes JSON that RouteSelector.buildUrl points at.
 */
public class ConsentApi {

    /**
     * Returns the body of a GET on url; any transport error or a status other than 200 throws
     * FetchException, which RouteSelector answers with the stored copy.
     */
    public String fetchConsent(String url) throws FetchException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is 10 s, and the read timeout applies per read, so a slow but steady
            // download can take longer overall.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new FetchException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decoding happens once over the whole buffer, so a multi-byte character split
                // across two 8 KB reads stays intact.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new FetchException(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
