package cm.samlac.news.dto;

/**
 * Enumerations shared with the news server, which sends their constant names.
 */
public class Enums
{
    /**
     * Ordinal i is the category at index i of R.array.article_category; the database stores the
     * ordinal, so the order must not change.
     */
    public enum ArticleCategory
    {
        NATIONAL,
        INTERNATIONAL,
        ECONOMY,
        SPORT,
        CULTURE,
        TECHNOLOGY
    }
}
