/*
 * Stand-in for the news RSS feeds that the News screen reads (R.array.rssFeeds: viabilita,
 * scioperi, eventi), which cannot be had here. It serves, on loopback, one RSS 2.0 document per
 * feed at /rss/<feed>, built from its own items (title, link, description, pubDate and, where the
 * item has one, a picture as an enclosure); an unknown feed answers 404. Built with the tests;
 * started by them. Because the feed URLs name a fixed port, proxy() gives a ProxySelector that
 * sends just those URLs here, so a run never needs that port.
 */
package news;

import com.sun.net.httpserver.HttpExchange;
import backend.LoopbackServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NewsFeedServer extends LoopbackServer {
    /** One news item of a feed; imageUrl is null when the item has no picture. */
    public record Item(String title, String link, String description, String pubDate, String imageUrl) {}

    public final Map<String, List<Item>> feeds = new LinkedHashMap<>();

    public NewsFeedServer() {
        feeds.put("viabilita", new ArrayList<>(List.of(
                new Item("Via Toledo chiusa al traffico", "https://news.example/viabilita/1",
                        "<p>Deviate le linee R2 e C16 fino alle 18.</p>", "Tue, 15 Dec 2026 08:30:00 +0000",
                        "https://news.example/img/toledo.jpg"),
                new Item("Lavori in via Marina", "https://news.example/viabilita/2",
                        "<p>Corsia preferenziale ridotta.</p>", "Mon, 14 Dec 2026 17:05:00 +0000", null))));
        feeds.put("scioperi", new ArrayList<>(List.of(
                new Item("Sciopero di 4 ore venerd&#236;", "https://news.example/scioperi/1",
                        "<p>Garantite le fasce 6-9 e 17-20.</p>", "Fri, 11 Dec 2026 06:00:00 +0000", null))));
        feeds.put("eventi", new ArrayList<>(List.of(
                new Item("Concerto in piazza del Plebiscito", "https://news.example/eventi/1",
                        "<p>Corse prolungate fino all'una.</p>", "Thu, 31 Dec 2026 21:00:00 +0000",
                        "https://news.example/img/plebiscito.jpg"))));
    }

    public NewsFeedServer start() throws IOException {
        serve(HttpServer.create(), "/rss/", this::serve);
        return this;
    }

    /** Sends requests for a feed path (/rss/...) to this server, everything else direct. */
    public ProxySelector proxy() {
        Proxy here = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port()));
        return new ProxySelector() {
            @Override public List<Proxy> select(URI uri) {
                boolean feed = "http".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().startsWith("/rss/");
                return Collections.singletonList(feed ? here : Proxy.NO_PROXY);
            }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) {}
        };
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/rss/".length());
        List<Item> items = feeds.get(name);
        byte[] body = items == null ? ("no feed " + name).getBytes(StandardCharsets.UTF_8)
                : rss(name, items).getBytes(StandardCharsets.UTF_8);
        send(exchange, items == null ? 404 : 200, items == null ? "text/plain" : "application/rss+xml; charset=utf-8", body);
    }

    static String rss(String name, List<Item> items) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(name).append("</title>");
        for (Item item : items) {
            xml.append("<item><title>").append(escape(item.title())).append("</title>")
                    .append("<link>").append(escape(item.link())).append("</link>")
                    .append("<description>").append(escape(item.description())).append("</description>")
                    .append("<pubDate>").append(item.pubDate()).append("</pubDate>");
            if (item.imageUrl() != null) {
                xml.append("<enclosure url=\"").append(escape(item.imageUrl())).append("\" type=\"image/jpeg\"/>");
            }
            xml.append("</item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
