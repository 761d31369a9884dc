package unnamed;

/**
 * The article record a list or the map hands to the article screen.
 */
public class ItemDetail extends Article {
}
