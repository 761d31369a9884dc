package unnamed;

/**
 * One row of a news channel.
 */
public class ArticleSummary {
	/** null shows "no title". */
	public String title = null;
	public String hint = "";
	/** "view" opens the main map layer, any other kind the second one. */
	public String kind = "";
}
