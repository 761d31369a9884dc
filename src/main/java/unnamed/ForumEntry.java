package unnamed;

/**
 * One forum of a forum list.
 */
public class ForumEntry {
	public String id = "";
	/** null shows no title. */
	public String title = null;
	public String onlineCount = "";
}
