/*
 * Downloads an RSS document over HTTP and turns each item element into a FeedItem. fetchItems
 * opens the connection to source and hands the stream to parse. parse walks the pull-parser
 * events, fills the current item from its child tags, and adds the item when its end tag arrives.
 * Tags outside an item, such as the channel's own title, are ignored.
 */
package app.parsing;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.feed.FeedItem;

/**
 * RSS 2.0 reader of a news tab: downloads {@link #source} and returns its items.
 */
public final class CardSelectionListener {
    /**
     * Captures the src of the first img tag, in single or double quotes and any letter case.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    /** The feed's URL. */
    public String source;

    public CardSelectionListener(int kind, boolean strict) {
    }

    public ArrayList<FeedItem> fetchItems() throws IOException, XmlPullParserException {
        // source must be set first; a null source makes the URL constructor throw.
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        // The stream closes before the finally block disconnects.
        try (InputStream in = connection.getInputStream()) {
            return parse(in);
        } finally {
            connection.disconnect();
        }
    }

    public static ArrayList<FeedItem> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces off, getName returns prefixed names such as media:content, which the
        // comparisons below rely on.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the document.
        parser.setInput(in, null);
        ArrayList<FeedItem> items = new ArrayList<>();
        FeedItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("item")) {
                    item = new FeedItem();
                } else if (item != null) {
                    if (name.equals("enclosure") || name.equals("media:content") || name.equals("media:thumbnail")) {
                        String url = parser.getAttributeValue(null, "url");
                        // The first enclosure or media tag with a url wins; later ones do not
                        // overwrite it.
                        if (url != null && (item.imageUrl == null || item.imageUrl.isEmpty())) {
                            item.imageUrl = url;
                        }
                    } else if (name.equals("title")) {
                        item.title = parser.nextText().trim();
                    } else if (name.equals("link")) {
                        item.link = parser.nextText().trim();
                    } else if (name.equals("description")) {
                        item.description = parser.nextText().trim();
                    } else if (name.equals("pubDate")) {
                        item.pubDate = parser.nextText().trim();
                    }
                }
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item") && item != null) {
                // As a fallback, the image is taken from the description, whose entities nextText
                // has already decoded. Example: <p><img src='a.jpg'></p> gives imageUrl a.jpg.
                if (item.imageUrl == null || item.imageUrl.isEmpty()) {
                    Matcher m = IMG_SRC.matcher(item.description);
                    if (m.find()) {
                        item.imageUrl = m.group(1);
                    }
                }
                items.add(item);
                item = null;
            }
        }
        return items;
    }
}
