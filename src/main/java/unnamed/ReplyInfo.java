package unnamed;

/**
 * A forum post or thread row; the thread fields of Article are its own.
 */
public class ReplyInfo extends Article {
}
