/*
 * Text fields start empty, so an item missing a tag still gives non-null strings.
 */
package app.feed;

/**
 * One item of an RSS feed. imageUrl stays null when the item has no picture.
 */
public final class FeedItem {
    public String title = "";
    public String link = "";
    public String description = "";
    public String pubDate = "";
    public String imageUrl;
}
