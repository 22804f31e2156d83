/*
 * Holds the values of one list row, fixed once the constructor has set them, except for two flags
 * that can change so a row can be marked read or saved in place without being rebuilt.
 */
package cm.samlac.camerbroker.adapter;

/**
 * The values one list row shows: upTime is the article's age as text, image its picture URL.
 */
public class SingleRow {
    private int id;
    private String title;
    private String summary;
    private String source;
    private String upTime;
    private String image;
    /**
     * Only readed and saved have setters; every other field keeps the value passed to the
     * constructor.
     */
    private boolean readed;
    private boolean saved;

    /**
     * Takes the values in field order and checks none of them, so null strings are kept as given.
     */
    public SingleRow(int id, String title, String summary, String source, String upTime,
                     String image, boolean readed, boolean saved) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.source = source;
        this.upTime = upTime;
        this.image = image;
        this.readed = readed;
        this.saved = saved;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getSource() {
        return source;
    }

    public String getUpTime() {
        return upTime;
    }

    public String getImage() {
        return image;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
