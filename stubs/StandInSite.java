// Stand-in for the app's server, for the tests and the start command; not the real server.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the app's server: what it holds and how it answers. The content comes from the
 * data files in stubs/data (accounts, news channel rows, forums, topics, posts, articles); what the
 * app sends with register, forum post and reply, clip, comment and order is kept in memory, so a
 * later request shows it. Replies are those the app's network code parses: a plain result code
 * for the API actions (ServerAdminAPI), the XML lists of the data client (ServerDataAPI), the
 * map's image.map.move XML, and a placeholder PNG for the image handlers.
 */
final class StandInSite {
	/** Accounts it keeps at most; a register past this gets REGISTER_SYSTEM_ERROR. */
	static final int MAX_ACCOUNTS = 100;
	/** Map tiles per image.map.move reply (3 x 3) and their size in pixels. */
	private static final int TILES = 9;
	private static final int TILE_SIZE = 222;

	private final List<Map<String, String>> accounts;
	private final List<Map<String, String>> channels;
	private final List<Map<String, String>> forums;
	private final List<Map<String, String>> topics;
	private final List<Map<String, String>> posts;
	private final List<Map<String, String>> articles;
	/** "userid articleid" of each clipped article. */
	private final Set<String> clips = new HashSet<String>();
	/** The e-mail of each user's last order. */
	private final Map<String, String> orderEmails = new HashMap<String, String>();
	/** Comments by article id, "name: text". */
	private final Map<String, List<String>> comments = new HashMap<String, List<String>>();

	private StandInSite(List<Map<String, String>> accounts, List<Map<String, String>> channels,
			List<Map<String, String>> forums, List<Map<String, String>> topics,
			List<Map<String, String>> posts, List<Map<String, String>> articles) {
		this.accounts = accounts;
		this.channels = channels;
		this.forums = forums;
		this.topics = topics;
		this.posts = posts;
		this.articles = articles;
	}

	static StandInSite load() throws IOException {
		return new StandInSite(table("accounts.txt"), table("channels.txt"), table("forums.txt"),
				table("topics.txt"), table("posts.txt"), table("articles.txt"));
	}

	/**
	 * Reads a data file: '#' lines are comments, the first other line names the fields, each
	 * further line is one record, its values split by '|'. A test resource (/stubs/data/...) or,
	 * when that is missing, the file under stubs/data of the working directory.
	 */
	private static List<Map<String, String>> table(String name) throws IOException {
		InputStream in = StandInSite.class.getResourceAsStream("/stubs/data/" + name);
		if (in == null) {
			in = new FileInputStream(new File("stubs/data", name));
		}
		String text;
		try {
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] fields = null;
		for (String line : text.split("\r?\n")) {
			if (line.trim().length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] values = line.split("\\|", -1);
			if (fields == null) {
				fields = values;
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < fields.length; i++) {
				row.put(fields[i], i < values.length ? values[i].trim() : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/** The reply to one request: its path and parameters. */
	synchronized byte[] answer(String path, Map<String, String> p) {
		String action = p.get("action");
		if (action == null) {
			return isPicturePath(path) ? picture(path, p) : text("");
		}
		switch (action) {
		case "user.login":
			return text(login(p));
		case "user.register":
			return text(register(p));
		case "license_activate":
			return text("LICENSE_ACTIVATE_FAIL");
		case "get_license_avaliable":
			return text("");
		case "clip2":
			return text(clip(p));
		case "unclip":
			return text(unclip(p));
		case "forward":
			return text(isEmail(p.get("to")) && has(p, "articleid") ? "FORWARD_SUCCESS" : "FORWARD_FAIL");
		case "order":
			return text(order(p));
		case "user.getuserinfo":
			return text(userInfo(p));
		case "user.setlog":
			return text("SUCCESS");
		case "bbs.post":
			return text(post(p));
		case "bbs.reply":
			return text(reply(p));
		case "add_comments":
			return text(comment(p));
		case "channel.list":
			return list("channel", "item", where(channels, "channelid", p.get("channelid")), p,
					"title", "hint", "kind");
		case "bbs.forums":
			return list("forums", "forum", where(forums, "groupid", p.get("groupid")), p,
					"id", "title", "onlineCount");
		case "bbs.topics":
			return list("topics", "topic", topicRows(p.get("fid")), p,
					"forumId", "topicId", "title", "views", "replies");
		case "bbs.posts":
			return list("posts", "post", postRows(p.get("fid"), p.get("tid")), p, POST_FIELDS);
		case "article.get":
			return article(p.get("articleid"));
		case "image.map.move":
			return mapTiles(p);
		default:
			return text("");
		}
	}

	private static final String[] POST_FIELDS = {"id", "boardId", "threadId", "title", "subject", "author",
			"time", "content", "image", "url", "replyCount", "lastReplier", "lastReplyTime"};

	// ---------------------------------------------------------------- API actions

	private String login(Map<String, String> p) {
		Map<String, String> account = account(p.get("username"), p.get("pass"));
		return account == null ? "0" : account.get("userid");
	}

	private String register(Map<String, String> p) {
		String username = value(p, "username");
		String pass1 = value(p, "pass1");
		String email = value(p, "email");
		if (username.length() == 0) {
			return "REGISTER_USERNAME_EMPTY";
		}
		if (!username.matches("[A-Za-z0-9_]{3,16}")) {
			return "REGISTER_USERNAME_INVALID";
		}
		if (find(accounts, "username", username) != null) {
			return "REGISTER_USERNAME_EXIST";
		}
		if (pass1.length() == 0) {
			return "REGISTER_PASSWORD_EMPTY";
		}
		if (!pass1.equals(value(p, "pass2"))) {
			return "REGISTER_PASSWORD_MISMATCH";
		}
		if (email.length() == 0) {
			return "REGISTER_EMAIL_EMPTY";
		}
		if (!isEmail(email)) {
			return "REGISTER_EMAIL_INVALID";
		}
		if (find(accounts, "email", email) != null) {
			return "REGISTER_EMAIL_EXIST";
		}
		if (accounts.size() >= MAX_ACCOUNTS) {
			return "REGISTER_SYSTEM_ERROR";
		}
		Map<String, String> account = new LinkedHashMap<String, String>();
		account.put("username", username);
		account.put("password", pass1);
		account.put("userid", Integer.toString(maxOf(accounts, "userid") + 1));
		account.put("email", email);
		accounts.add(account);
		return "REGISTER_SUCCESS";
	}

	private String clip(Map<String, String> p) {
		if (user(p.get("userid")) == null) {
			return "USER_ERROR";
		}
		if (!has(p, "articleid")) {
			return "CLIP_FAIL";
		}
		return clips.add(p.get("userid") + " " + p.get("articleid")) ? "CLIP_SUCCESS" : "CLIP_ALREADY";
	}

	private String unclip(Map<String, String> p) {
		if (user(p.get("userid")) == null) {
			return "USER_ERROR";
		}
		return clips.remove(p.get("userid") + " " + p.get("articleid")) ? "UNCLIP_SUCCESS" : "UNCLIP_ALREADY";
	}

	/** An order is sent by e-mail; the user id may be empty (not logged in). */
	private String order(Map<String, String> p) {
		if (!isEmail(p.get("email")) || !has(p, "productid")) {
			return "ORDER_FAIL";
		}
		if (user(p.get("userid")) != null) {
			orderEmails.put(p.get("userid"), p.get("email"));
		}
		return "SUCCESS";
	}

	private String userInfo(Map<String, String> p) {
		Map<String, String> user = user(p.get("userid"));
		if (user == null || !"email".equals(p.get("field"))) {
			return "USER_ERROR";
		}
		String ordered = orderEmails.get(user.get("userid"));
		return ordered != null ? ordered : user.get("email");
	}

	/** bbs.post: a new topic, listed first in its forum, with its first post. */
	private String post(Map<String, String> p) {
		Map<String, String> account = account(p.get("username"), p.get("password"));
		String fid = value(p, "fid");
		if (account == null || find(forums, "id", fid) == null || !has(p, "subject") || !has(p, "message")) {
			return "BBS_POST_FAIL";
		}
		Map<String, String> topic = new LinkedHashMap<String, String>();
		topic.put("forumId", fid);
		topic.put("topicId", Integer.toString(Math.max(maxOf(topics, "topicId"), maxOf(posts, "threadId")) + 1));
		topic.put("title", p.get("subject"));
		topic.put("views", "0");
		topics.add(0, topic);
		addPost(account, fid, topic.get("topicId"), p.get("subject"), p.get("message"));
		return "BBS_POST_SUCCESS";
	}

	/** bbs.reply: a post at the end of an existing topic. */
	private String reply(Map<String, String> p) {
		Map<String, String> account = account(p.get("username"), p.get("password"));
		Map<String, String> topic = topic(value(p, "fid"), value(p, "tid"));
		if (account == null || topic == null || !has(p, "message")) {
			return "BBS_REPLY_FAIL";
		}
		String subject = has(p, "subject") ? p.get("subject") : "Re: " + topic.get("title");
		addPost(account, topic.get("forumId"), topic.get("topicId"), subject, p.get("message"));
		return "BBS_REPLY_SUCCESS";
	}

	private void addPost(Map<String, String> account, String fid, String tid, String subject, String message) {
		Map<String, String> post = new LinkedHashMap<String, String>();
		post.put("id", Integer.toString(maxOf(posts, "id") + 1));
		post.put("boardId", fid);
		post.put("threadId", tid);
		post.put("title", subject);
		post.put("subject", subject);
		post.put("author", account.get("username"));
		post.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		post.put("content", message);
		posts.add(post);
	}

	private String comment(Map<String, String> p) {
		Map<String, String> user = user(p.get("userid"));
		if (user == null) {
			return "USER_ERROR";
		}
		String id = value(p, "infoid");
		if (!has(p, "description") || (find(articles, "id", id) == null && find(posts, "id", id) == null)) {
			return "ADD_FAIL";
		}
		comments.computeIfAbsent(id, k -> new ArrayList<String>()).add(user.get("username") + ": " + p.get("description"));
		return "ADD_SUCCESS";
	}

	// ---------------------------------------------------------------- data lists

	private List<Map<String, String>> topicRows(String fid) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> topic : where(topics, "forumId", fid)) {
			Map<String, String> row = new LinkedHashMap<String, String>(topic);
			row.put("replies", Integer.toString(Math.max(0, thread(fid, topic.get("topicId")).size() - 1)));
			rows.add(row);
		}
		return rows;
	}

	/** The posts of a thread, oldest first, each with the thread's reply count and last reply. */
	private List<Map<String, String>> postRows(String fid, String tid) {
		List<Map<String, String>> thread = thread(fid, tid);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : thread) {
			rows.add(withThreadStats(post, thread));
		}
		return rows;
	}

	private Map<String, String> withThreadStats(Map<String, String> post, List<Map<String, String>> thread) {
		Map<String, String> row = new LinkedHashMap<String, String>(post);
		Map<String, String> last = thread.get(thread.size() - 1);
		row.put("replyCount", Integer.toString(thread.size() - 1));
		row.put("lastReplier", last.get("author"));
		row.put("lastReplyTime", last.get("time"));
		return row;
	}

	/** article.get: an article, or a forum post, by id, with the comments kept for it. */
	private byte[] article(String id) {
		Map<String, String> found = find(articles, "id", id);
		if (found == null) {
			found = find(posts, "id", id);
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		if (found != null) {
			Map<String, String> row = new LinkedHashMap<String, String>(found);
			for (String comment : comments.getOrDefault(id, new ArrayList<String>())) {
				row.put("content", row.get("content") + " Comment from " + comment);
			}
			rows.add(row);
		}
		Map<String, String> noPaging = new HashMap<String, String>();
		return list("articles", "article", rows, noPaging, "id", "title", "author", "time", "content", "url", "image");
	}

	/**
	 * One page of rows as the data client reads it: the root, the whole list's <total>, then one
	 * element per record with one child per field ("image" holds space-separated picture URLs,
	 * one <image> each). Without pagesize and page, all rows.
	 */
	private static byte[] list(String root, String record, List<Map<String, String>> rows, Map<String, String> p,
			String... fields) {
		int from = 0;
		int to = rows.size();
		if (p.containsKey("pagesize") || p.containsKey("page")) {
			int size = number(p.get("pagesize"), 0);
			int page = number(p.get("page"), 0);
			from = size > 0 && page > 0 ? Math.min(rows.size(), (page - 1) * size) : 0;
			to = size > 0 && page > 0 ? Math.min(rows.size(), page * size) : 0;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + root + ">");
		xml.append("<total>").append(rows.size()).append("</total>\n");
		for (Map<String, String> row : rows.subList(from, to)) {
			xml.append('<').append(record).append('>');
			for (String field : fields) {
				String value = row.get(field);
				if (value == null) {
					continue;
				}
				if (field.equals("image")) {
					for (String image : value.split("\\s+")) {
						if (image.length() > 0) {
							element(xml, field, image);
						}
					}
				} else {
					element(xml, field, value);
				}
			}
			xml.append("</").append(record).append(">\n");
		}
		xml.append("</").append(root).append(">\n");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void element(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	// ---------------------------------------------------------------- map and pictures

	/**
	 * image.map.move: <total>, the centre (<latitude>, <longitude>, as asked, or the city centre),
	 * then nine 222 x 222 tiles, each <image> with <width>, <height> and the PNG bytes in <data>
	 * (one byte a character, '<' and '&' escaped).
	 */
	private byte[] mapTiles(Map<String, String> p) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String mx = value(p, "mx");
		String my = value(p, "my");
		if (!mx.matches("-?\\d+") || !my.matches("-?\\d+")) {
			write(out, "<map><total>0</total></map>");
			return out.toByteArray();
		}
		String latitude = has(p, "latitude") ? p.get("latitude") : "39.9042";
		String longitude = has(p, "longitude") ? p.get("longitude") : "116.4074";
		write(out, "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<map><total>" + TILES + "</total>");
		write(out, "<latitude>" + escape(latitude) + "</latitude><longitude>" + escape(longitude) + "</longitude>\n");
		int column0 = Math.floorDiv(Integer.parseInt(mx), TILE_SIZE);
		int row0 = Math.floorDiv(Integer.parseInt(my), TILE_SIZE);
		for (int i = 0; i < TILES; i++) {
			boolean dark = Math.floorMod(column0 + i % 3 + row0 + i / 3, 2) == 0;
			byte[] tile = StandInPicture.make(TILE_SIZE, TILE_SIZE, dark ? 0xd8e4c8 : 0xe8eedc, 0xb0bca0);
			write(out, "<image><width>" + TILE_SIZE + "</width><height>" + TILE_SIZE + "</height><data>");
			for (byte b : tile) {
				if (b == '<') {
					write(out, "&lt;");
				} else if (b == '&') {
					write(out, "&amp;");
				} else {
					out.write(b);
				}
			}
			write(out, "</data></image>\n");
		}
		write(out, "</map>\n");
		return out.toByteArray();
	}

	private static boolean isPicturePath(String path) {
		String lower = path.toLowerCase();
		return lower.endsWith("imagehandler.php") || lower.endsWith("imagehandlerpng.php") || lower.endsWith(".png")
				|| lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif");
	}

	/**
	 * The placeholder picture for an image request: the handlers want the picture's url (a record's
	 * picture URL or a file name) and scale it to width (0: its own size, 160 x 120).
	 */
	private static byte[] picture(String path, Map<String, String> p) {
		if (path.toLowerCase().endsWith(".php") && !has(p, "url")) {
			return text("");
		}
		int width = Math.min(Math.max(number(p.get("width"), 0), 0), 1024);
		if (width == 0) {
			width = 160;
		}
		int height = Math.max(1, width * 3 / 4);
		int hue = (p.containsKey("url") ? p.get("url") : path).hashCode();
		int fill = 0xc0c0c0 | (hue & 0x3f3f3f);
		return StandInPicture.make(width, height, fill, 0x606060);
	}

	// ---------------------------------------------------------------- helpers

	private Map<String, String> account(String username, String password) {
		Map<String, String> account = find(accounts, "username", username);
		return account != null && account.get("password").equals(password) ? account : null;
	}

	private Map<String, String> user(String userid) {
		return userid == null || userid.length() == 0 ? null : find(accounts, "userid", userid);
	}

	private Map<String, String> topic(String fid, String tid) {
		for (Map<String, String> topic : topics) {
			if (topic.get("forumId").equals(fid) && topic.get("topicId").equals(tid)) {
				return topic;
			}
		}
		return null;
	}

	private List<Map<String, String>> thread(String fid, String tid) {
		List<Map<String, String>> thread = new ArrayList<Map<String, String>>();
		for (Map<String, String> post : posts) {
			if (post.get("boardId").equals(fid) && post.get("threadId").equals(tid)) {
				thread.add(post);
			}
		}
		return thread;
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String field, String value) {
		List<Map<String, String>> found = where(rows, field, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<Map<String, String>> where(List<Map<String, String>> rows, String field, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			if (value != null && value.equals(row.get(field))) {
				found.add(row);
			}
		}
		return found;
	}

	private static int maxOf(List<Map<String, String>> rows, String field) {
		int max = 0;
		for (Map<String, String> row : rows) {
			max = Math.max(max, number(row.get(field), 0));
		}
		return max;
	}

	private static int number(String text, int orElse) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return orElse;
		}
	}

	private static String value(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null ? "" : value.trim();
	}

	private static boolean has(Map<String, String> p, String name) {
		return value(p, name).length() > 0;
	}

	private static boolean isEmail(String text) {
		return text != null && text.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] text(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	private static void write(ByteArrayOutputStream out, String ascii) {
		byte[] bytes = ascii.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}
}
