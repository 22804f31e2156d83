/*
 * A mutable holder for one stored news entry: every field starts at its Java default (0, null or
 * false) and is filled through its setter, and each getter returns exactly what was last set, with
 * no checks or conversions.
 */
package cm.samlac.camerbroker.db;

import cm.samlac.news.dto.Enums;

/**
 * One news entry as the app stores it, one row of the feeds table. pubDate is in milliseconds
 * since the epoch; article holds the saved content.
 */
public class FeedEntry {
    /**
     * Zero until setId is called; nothing in this class assigns it otherwise.
     */
    private int id;
    private String title;
    private String article;
    private String url;
    /**
     * Kept as the enum itself; the Enums.ArticleCategory comment says the database stores its
     * ordinal, so reordering that enum changes what stored rows mean.
     */
    private Enums.ArticleCategory category;
    /**
     * Zero until set, since nothing in this class gives it another starting value.
     */
    private long pubDate;
    private String imageUrl;
    private String sourceName;
    private String sourceImageUrl;
    private String shortDescription;
    /**
     * Four independent flags, all false until set; nothing here keeps them consistent with each
     * other or with whether article holds any text.
     */
    private boolean readed;
    private boolean favorite;
    private boolean content;
    private boolean saved;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Enums.ArticleCategory getCategory() {
        return category;
    }

    public void setCategory(Enums.ArticleCategory category) {
        this.category = category;
    }

    public long getPubDate() {
        return pubDate;
    }

    public void setPubDate(long pubDate) {
        this.pubDate = pubDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceImageUrl() {
        return sourceImageUrl;
    }

    public void setSourceImageUrl(String sourceImageUrl) {
        this.sourceImageUrl = sourceImageUrl;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isContent() {
        return content;
    }

    public void setContent(boolean content) {
        this.content = content;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
