package app.feed;

/**
 * One item of an RSS news feed, as shown in a news tab row.
 */
public class FeedItem {
    public String title = "";
    public String link = "";
    public String description = "";
    /** RFC 822 date text, as the feed gives it (e.g. "Mon, 02 Jun 2025 10:00:00 +0200"). */
    public String pubDate = "";
    /** Picture of the item, or "" when the feed gives none. */
    public String imageUrl = "";
}
