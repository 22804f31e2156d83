/*
 * Declares an empty class with no fields or methods.
 */
package cm.samlac.news.share;

public class CategoryNews
{
}
