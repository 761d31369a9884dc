package unnamed;

/**
 * One topic row of a forum.
 */
public class Topic {
	public String forumId = "";
	public String topicId = "";
	/** null shows "no title". */
	public String title = null;
	public String views = "";
	public String replies = "";
}
