package unnamed;

/**
 * One article or forum post, as the data client and the screens fill it (ItemDetail, ArticleRecord
 * and ReplyInfo are this record). Fields a screen tests against null start as null; the others
 * start empty so that .equals/.length and URL building work on a record that lacks them.
 */
public class Article {
	public String id = "";
	public String title = "";
	/** Short text; the map and the archive pass it as the article key. */
	public String info = "";
	/** Body; null shows "no content". May hold [image] markers and [name]/[value] fields. */
	public String content = null;
	/** Name shown as "Name : ..."; null shows "-----". */
	public String author = null;
	public String poster = null;
	/** Post or publication time; null shows "--/--/--". */
	public String time = null;
	/** Source link of the article. */
	public String url = "";
	public String key = "";
	public String type = "";
	public String label = null;
	/** Picture URLs, inserted in order at the [image] markers of the content. */
	public String[] images = new String[0];
	public String status = "";

	// thread fields (ReplyInfo)
	public String boardId = "";
	public String threadId = "";
	public String subject = null;
	public String newMark = "";
	public String replyCount = "";
	public String lastReplyTime = "";
	public String lastReplier = "";
}
