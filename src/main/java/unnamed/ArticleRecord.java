package unnamed;

/**
 * The article record a fetch by id returns.
 */
public class ArticleRecord extends Article {
}
