package cm.samlac.news.dto;

/**
 * A news source as the server lists it in FeedDTO; the app reads none of its fields.
 */
public class SourceDTO
{
}
