package unnamed;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The data client: news channels, forums, topics, posts and articles from the data URL, and
 * pictures through the image handlers. Requests go through NetworkConnection like the API calls
 * (the query is posted to the URL before the '?', or sent whole on the socket). A list reply is an
 * XML document: any root element, an optional <total> child giving the row count of the whole list,
 * and one element per record with one child element per field, its text in UTF-8 (repeated
 * <image> children give the picture list). A failed request or a reply that is not such a
 * document gives null.
 */
public class ImageCache {
	public static String dataUrl = AppContext.dataUrl;
	public static String infoUrl = AppContext.infoUrl;
	public static String feedUrl = AppContext.feedUrl;
	public static String socketUrl = AppContext.socketUrl;
	public static String commonUrl = AppContext.commonUrl;
	/** Id of the logged-in user, sent with every list request. */
	public static String userId = "";
	/** Per main-menu channel, the row count of its last fetch (set by MainForm from lastTotal). */
	public static int[] channelTotals = new int[12];
	/** Row count of the whole list of the last list request. */
	public static int lastTotal = 0;

	NetworkConnection network = new NetworkConnection();

	/** One page of the rows (ArticleSummary) of a news channel. */
	public ChannelData fetchChannel(int pageSize, int page, int type, String channelId) {
		Vector records = fetchList(dataUrl + "?action=channel.list&channelid=" + channelId
				+ "&pagesize=" + pageSize + "&page=" + page + "&type=" + type + "&userid=" + userId, "item");
		if (records == null) {
			return null;
		}
		ChannelData rows = new ChannelData();
		for (int i = 0; i < records.size(); i++) {
			Hashtable record = (Hashtable) records.elementAt(i);
			ArticleSummary row = new ArticleSummary();
			row.title = value(record, "title", row.title);
			row.hint = value(record, "hint", row.hint);
			row.kind = value(record, "kind", row.kind);
			rows.add(row);
		}
		return rows;
	}

	/** One page of the forums (ForumEntry) of a forum group. */
	public Vector loadForums(int pageSize, int page, int type, String groupId) {
		Vector records = fetchList(dataUrl + "?action=bbs.forums&groupid=" + groupId
				+ "&pagesize=" + pageSize + "&page=" + page + "&type=" + type + "&userid=" + userId, "forum");
		if (records == null) {
			return null;
		}
		Vector forums = new Vector();
		for (int i = 0; i < records.size(); i++) {
			Hashtable record = (Hashtable) records.elementAt(i);
			ForumEntry forum = new ForumEntry();
			forum.id = value(record, "id", forum.id);
			forum.title = value(record, "title", forum.title);
			forum.onlineCount = value(record, "onlineCount", forum.onlineCount);
			forums.add(forum);
		}
		return forums;
	}

	/** One page of the topics (Topic) of a forum. */
	public Vector loadTopics(int pageSize, int page, String forumId) {
		Vector records = fetchList(dataUrl + "?action=bbs.topics&fid=" + forumId
				+ "&pagesize=" + pageSize + "&page=" + page + "&userid=" + userId, "topic");
		if (records == null) {
			return null;
		}
		Vector topics = new Vector();
		for (int i = 0; i < records.size(); i++) {
			Hashtable record = (Hashtable) records.elementAt(i);
			Topic topic = new Topic();
			topic.forumId = value(record, "forumId", topic.forumId);
			topic.topicId = value(record, "topicId", topic.topicId);
			topic.title = value(record, "title", topic.title);
			topic.views = value(record, "views", topic.views);
			topic.replies = value(record, "replies", topic.replies);
			topics.add(topic);
		}
		return topics;
	}

	/** One page of the posts (ReplyInfo) of a topic. */
	public Vector fetchReplies(int pageSize, int page, String forumId, String threadId) {
		Vector records = fetchList(dataUrl + "?action=bbs.posts&fid=" + forumId + "&tid=" + threadId
				+ "&pagesize=" + pageSize + "&page=" + page + "&userid=" + userId, "post");
		if (records == null) {
			return null;
		}
		Vector posts = new Vector();
		for (int i = 0; i < records.size(); i++) {
			ReplyInfo post = new ReplyInfo();
			fill(post, (Hashtable) records.elementAt(i));
			posts.add(post);
		}
		return posts;
	}

	/** The article (ArticleRecord) with the given id, as a list of one. */
	public Vector fetchArticle(String userId, String articleId) {
		Vector records = fetchList(dataUrl + "?action=article.get&userid=" + userId
				+ "&articleid=" + articleId, "article");
		if (records == null) {
			return null;
		}
		Vector articles = new Vector();
		for (int i = 0; i < records.size(); i++) {
			ArticleRecord article = new ArticleRecord();
			fill(article, (Hashtable) records.elementAt(i));
			articles.add(article);
		}
		return articles;
	}

	/** Row count of the whole list of the last list request. */
	public int getTotalCount() {
		return lastTotal;
	}

	/**
	 * A picture by URL from the image handler (the PNG one for .png names), which scales it to width
	 * (0 keeps its size); a bare file name is one of the app's own pictures. Null when it cannot be
	 * had.
	 */
	public BitmapImage loadImage(int width, String url) {
		if (url == null) {
			return null;
		}
		if (url.indexOf("://") < 0) {
			try {
				return BitmapImage.load("/mosbase/res/" + url);
			} catch (Exception e) {
				return null;
			}
		}
		String handler = url.toLowerCase().endsWith(".png") ? commonUrl : infoUrl;
		return network.loadImage(handler + "?url=" + UrlEncoder.encode(url, "UTF-8") + "&width=" + width);
	}

	private static void fill(Article article, Hashtable record) {
		article.id = value(record, "id", article.id);
		article.title = value(record, "title", article.title);
		article.info = value(record, "info", article.info);
		article.content = value(record, "content", article.content);
		article.author = value(record, "author", article.author);
		article.poster = value(record, "poster", article.poster);
		article.time = value(record, "time", article.time);
		article.url = value(record, "url", article.url);
		article.key = value(record, "key", article.key);
		article.type = value(record, "type", article.type);
		article.label = value(record, "label", article.label);
		article.status = value(record, "status", article.status);
		article.boardId = value(record, "boardId", article.boardId);
		article.threadId = value(record, "threadId", article.threadId);
		article.subject = value(record, "subject", article.subject);
		article.newMark = value(record, "newMark", article.newMark);
		article.replyCount = value(record, "replyCount", article.replyCount);
		article.lastReplyTime = value(record, "lastReplyTime", article.lastReplyTime);
		article.lastReplier = value(record, "lastReplier", article.lastReplier);
		Vector images = (Vector) record.get("image");
		if (images != null) {
			article.images = new String[images.size()];
			images.copyInto(article.images);
		}
	}

	private static String value(Hashtable record, String field, String orElse) {
		Object value = record.get(field);
		return (value instanceof String) ? (String) value : orElse;
	}

	/**
	 * Requests url and reads the records named record from the reply: each a Hashtable of child
	 * name to text, the "image" children gathered in a Vector. Sets lastTotal from <total>, or
	 * to the record count when there is none.
	 */
	private Vector fetchList(String url, String record) {
		try {
			String reply = NetworkConnection.fetchUrl(url);
			if (reply == null || reply.trim().length() == 0) {
				return null;
			}
			XmlPullReader parser = new XmlPullReader(new StringReader(reply));
			parser.skipTokens();
			Token event = parser.read();
			while (event.getKind() != XmlPullReader.START_TAG) {
				if (event.getKind() == XmlPullReader.END_DOCUMENT) {
					return null;
				}
				event = parser.read();
			}
			String rootName = event.getName();
			Vector records = new Vector();
			Hashtable current = null;
			int total = -1;
			while (true) {
				// A reply cut short ends in END_DOCUMENT before the root's end tag; the next
				// read throws and the reply counts as failed.
				event = parser.read();
				if (event.getKind() == XmlPullReader.END_TAG) {
					if (event.getName().equals(rootName)) {
						break;
					}
					if (event.getName().equals(record) && current != null) {
						records.add(current);
						current = null;
					}
				} else if (event.getKind() == XmlPullReader.START_TAG) {
					String name = event.getName();
					if (name.equals(record)) {
						current = new Hashtable();
						continue;
					}
					// The field's text is the next token; an empty element gives its end tag.
					event = parser.read();
					String text = "";
					if (event.getKind() == XmlPullReader.TEXT || event.getKind() == XmlPullReader.WHITESPACE) {
						text = new String(event.getText().getBytes("ISO8859_1"), "UTF-8");
					}
					if (current == null) {
						if (name.equals("total")) {
							total = Integer.parseInt(text.trim());
						}
					} else if (name.equals("image")) {
						Vector images = (Vector) current.get("image");
						if (images == null) {
							images = new Vector();
							current.put("image", images);
						}
						images.add(text);
					} else {
						current.put(name, text);
					}
				}
			}
			lastTotal = (total >= 0) ? total : records.size();
			return records;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
