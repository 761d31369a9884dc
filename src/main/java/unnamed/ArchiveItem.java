package unnamed;

/**
 * One item of the map (a place): what the map's XML gives for it, shown on the map, in the archive
 * list and in the album.
 */
public class ArchiveItem {
	public String id = "";
	public BitmapImage icon = null;
	/** Position on the map at the current zoom. */
	public int mapX;
	public int mapY;
	/** Name shown in the title when the item is pointed at; also the article key. */
	public String info = "";
	/** Title drawn under the icon and listed in the archive and the album. */
	public String channel = "";
	public String postDate = "";
	/** Article body; for map items "w:h@x:y". */
	public String content = "";
	/** Link, map name, or "demo". */
	public String url = "";
	/** "" (details), "bbs", "map:<name>" or "mapfolder:<folder>". */
	public String type = "";
	public String[] images = new String[0];
}
