package cm.samlac.news.dto;

/**
 * One news entry as the server sends it; Gson fills the fields by name. pubDate is in
 * milliseconds since the epoch.
 */
public class FeedEntryDTO
{
    private int id;
    private String title;
    private String shortDescription;
    private String sourceName;
    private long pubDate;
    private String imageUrl;
    private Enums.ArticleCategory category;
    private String url;
    private String sourceImageUrl;
    private boolean content;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getSourceName() {
        return sourceName;
    }

    public long getPubDate() {
        return pubDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Enums.ArticleCategory getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public String getSourceImageUrl() {
        return sourceImageUrl;
    }

    public boolean isContent() {
        return content;
    }
}
